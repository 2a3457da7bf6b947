/*
 * Mutable wrapper around one DrugsBean, so a receiver of the event gets that bean with it.
 */
package xin.yue.ailslet.event;

import xin.yue.ailslet.bean.DrugsBean;

public class FoodSelectEvent {

    private DrugsBean bean;

    public FoodSelectEvent(DrugsBean bean) {
        this.bean = bean;
    }

    public DrugsBean getBean() {
        return bean;
    }

    public void setBean(DrugsBean bean) {
        this.bean = bean;
    }
}
