package xin.yue.ailslet.bean;

/**
 * Food line of a diet record: name, grams, carbs.
 */
public class FoodsBean {
    private String name;
    private String num;
    private String cwater;

    public FoodsBean(String name, String num, String cwater) {
        this.name = name;
        this.num = num;
        this.cwater = cwater;
    }
}
