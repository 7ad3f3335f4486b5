/*
 * Single-method callback that hands one int result to its implementer.
 */
package syvanex.busfordriver.Interface;

public interface FragAndActiveListener {
    void activeResult(int res);
}
