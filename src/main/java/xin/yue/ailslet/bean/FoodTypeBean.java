/*
 * Holds one food category (id, name and image JSON) and picks a local icon for it from its name.
 * getImage takes the first file from the image JSON by the same rule as FoodBean. getIcon matches
 * the name against fixed category keywords.
 */
package xin.yue.ailslet.bean;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.util.GsonUtil;

public class FoodTypeBean implements Serializable {
    private String image;
    private String name;//食物分类名称
    private int id;//食物分类Id


    /**
     * Same rule as FoodBean.getImage: 10 characters or fewer means no image.
     */
    public String getImage() {
        if (image.length() > 10) {
            List<ImageBean> imageBeans = GsonUtil.jsonToArrayList(image, new TypeToken<List<ImageBean>>() {
            }.getType());
            if (imageBeans == null || imageBeans.size() <= 0) {
                return "";
            }
            return imageBeans.get(0).getFile();
        }
        return "";
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Tests the name against the keywords in order and returns the mipmap id of the first match,
     * so a name that contains two keywords gets the earlier one. For example "肉蛋类" gives
     * icon_roudan. Only "其他" needs an exact match. A name with no match returns 0, which is never
     * a real resource id, and a null name throws on contains.
     */
    public int getIcon() {
        String foodType = getName();
        if (foodType.contains("主食")) {
            return R.mipmap.icon_zhushi;
        }
        if (foodType.contains("肉蛋")) {
            return R.mipmap.icon_roudan;
        }
        if (foodType.contains("大豆")) {
            return R.mipmap.icon_doulei;
        }
        if (foodType.contains("蔬菜菌藻")) {
            return R.mipmap.icon_shucai;
        }
        if (foodType.contains("水果")) {
            return R.mipmap.icon_shuiguo;
        }
        if (foodType.contains("奶")) {
            return R.mipmap.icon_nailei;
        }
        if (foodType.contains("油脂")) {
            return R.mipmap.icon_youzhi;
        }
        if (foodType.contains("坚果")) {
            return R.mipmap.icon_jianguo;
        }
        if (foodType.contains("调味品")) {
            return R.mipmap.icon_tiaowei;
        }
        if (foodType.contains("饮料")) {
            return R.mipmap.icon_yinliao;
        }
        if (foodType.contains("零食点心冷饮")) {
            return R.mipmap.icon_lingshi;
        }
        if (foodType.equals("其他")) {
            return R.mipmap.icon_qita;
        }
        return 0;
    }
}
