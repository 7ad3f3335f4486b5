/*
 * Declares the single factory method that hands out location service objects.
 */
package syvanex.busfordriver.factory;

/**
 * 位置服务（LBS）   抽象工厂抽象层
 */
public abstract class LocbasedServiceAbsFactory {

    public abstract LocbasedServiceFactory.LocationService location();
}
