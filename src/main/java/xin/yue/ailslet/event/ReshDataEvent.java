/*
 * Fieldless signal that DataFragment posts on the default EventBus when the user pulls to refresh.
 */
package xin.yue.ailslet.event;

public class ReshDataEvent {
    public ReshDataEvent() {
    }
}
