/*
 * Holds a user's profile as a plain bean: every attribute, including numeric-looking ones such as
 * lastlat, lastspeed and star, is stored as a String and has one getter and one setter. No method
 * validates, trims or converts a value, so parsing and null handling belong to the code that fills
 * or reads the object.
 */
package syvanex.busfordriver.model;

/**
 * Has only the implicit no-argument constructor, so a new instance starts with every field null
 * until its setters are called.
 */
public class UsersInfo {
	
	/**
	 * Setters store the given reference as is, so an empty string and null remain distinct values
	 * for every field.
	 */
	private String id;
	private String name;
	private String mobile;
	private String password ;
	private String birthday ;
	private String jointime ;
	private String sex ;
	private String email ;
	private String qq ;
	private String photourl_headicon ;
	/**
	 * The photourl_ fields and the deadtime fields are plain text; any link or date format is up
	 * to whoever sets and reads them.
	 */
	private String photourl_driverlicense;
	private String driverlicensedeadtime ;
	private String cardid ;
	private String photourl_card ;
	private String congyeid ;
	private String photourl_congye ;
	private String congyedeadtime ;
	/**
	 * The last* fields are independent strings: setting one leaves the others unchanged, so a
	 * reader may see values written at different times.
	 */
	private String lastgpstime ;
	private String lastlat ;
	private String lastlng ;
	private String lastspeed ;
	private String lastdirection ;
	private String device ;
	private String flag ;
	private String selfintroduce ;
	private String belong2groupid ;
	private String belong2groupname ;
	private String star ;
	private String licencecode;




	/**
	 * licencecode is declared last and its accessors come first, but it behaves like every other
	 * field, with no check and no conversion.
	 */
	public String getLicencecode() {
		return licencecode;
	}

	public void setLicencecode(String licencecode) {
		this.licencecode = licencecode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getBelong2groupid() {
		return belong2groupid;
	}

	public void setBelong2groupid(String belong2groupid) {
		this.belong2groupid = belong2groupid;
	}

	public String getBelong2groupname() {
		return belong2groupname;
	}

	public void setBelong2groupname(String belong2groupname) {
		this.belong2groupname = belong2groupname;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCardid() {
		return cardid;
	}

	public void setCardid(String cardid) {
		this.cardid = cardid;
	}

	public String getCongyeid() {
		return congyeid;
	}

	public void setCongyeid(String congyeid) {
		this.congyeid = congyeid;
	}

	public String getCongyedeadtime() {
		return congyedeadtime;
	}

	public void setCongyedeadtime(String congyedeadtime) {
		this.congyedeadtime = congyedeadtime;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getDriverlicensedeadtime() {
		return driverlicensedeadtime;
	}

	public void setDriverlicensedeadtime(String driverlicensedeadtime) {
		this.driverlicensedeadtime = driverlicensedeadtime;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJointime() {
		return jointime;
	}

	public void setJointime(String jointime) {
		this.jointime = jointime;
	}

	public String getLastdirection() {
		return lastdirection;
	}

	public void setLastdirection(String lastdirection) {
		this.lastdirection = lastdirection;
	}

	public String getLastgpstime() {
		return lastgpstime;
	}

	public void setLastgpstime(String lastgpstime) {
		this.lastgpstime = lastgpstime;
	}

	public String getLastlat() {
		return lastlat;
	}

	public void setLastlat(String lastlat) {
		this.lastlat = lastlat;
	}

	public String getLastlng() {
		return lastlng;
	}

	public void setLastlng(String lastlng) {
		this.lastlng = lastlng;
	}

	public String getLastspeed() {
		return lastspeed;
	}

	public void setLastspeed(String lastspeed) {
		this.lastspeed = lastspeed;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhotourl_card() {
		return photourl_card;
	}

	public void setPhotourl_card(String photourl_card) {
		this.photourl_card = photourl_card;
	}

	public String getPhotourl_congye() {
		return photourl_congye;
	}

	public void setPhotourl_congye(String photourl_congye) {
		this.photourl_congye = photourl_congye;
	}

	public String getPhotourl_driverlicense() {
		return photourl_driverlicense;
	}

	public void setPhotourl_driverlicense(String photourl_driverlicense) {
		this.photourl_driverlicense = photourl_driverlicense;
	}

	public String getPhotourl_headicon() {
		return photourl_headicon;
	}

	public void setPhotourl_headicon(String photourl_headicon) {
		this.photourl_headicon = photourl_headicon;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getSelfintroduce() {
		return selfintroduce;
	}

	public void setSelfintroduce(String selfintroduce) {
		this.selfintroduce = selfintroduce;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * star is text as well; a caller that compares or sorts by it must parse it first, since
	 * string order puts "10" before "9".
	 */
	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}
	
	
}
