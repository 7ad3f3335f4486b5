package syvanex.busfordriver.factory;

/**  
 * @Description:账户体系加载分类工厂 abstract factory
 */
public abstract class AccountAbstractFactory {

	/**
	 *  请求通用的数据请求方法
	 */
	public abstract AccountsFactory.GenericAccount requestData();

	/**
	 *  请求验证码
	 */
	public abstract AccountsFactory.RequestVlidate questVlidate();
	
	/**
	 * 注册
	 */
	public abstract AccountsFactory.RegisterAccount register();
	
	/**
	 * 登录
	 */
	public abstract AccountsFactory.LoginAccount login();
	
	/**
	 *  上传图片
	 */
	public abstract AccountsFactory.UploadingPictures uploading();
	
}
