/*
 * Holds no state, so any two instances are interchangeable; only the type matters.
 */
package xin.yue.ailslet.event;

public class InfusionOkEvent {
}
