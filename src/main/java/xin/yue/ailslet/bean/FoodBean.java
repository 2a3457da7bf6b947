/*
 * Holds one food item's nutrition data as strings, with getters that clean each value as it is
 * read. Every getter other than getName and getImage turns a value containing "0E-" into "0".
 * getEnergy also reformats the number, and getImage unpacks a JSON image list down to its first
 * file. Setters store their input unchanged, so the fields keep the raw text and the clean-up runs
 * again on every read.
 */
package xin.yue.ailslet.bean;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

import xin.yue.ailslet.util.CommonUtils;
import xin.yue.ailslet.util.GsonUtil;

public class FoodBean implements Serializable {
    /**
     * Raw text for the image, which getImage reads as a JSON array of ImageBean entries.
     */
    private String image;//食物图片
    private String calcium;//钙
    private String vitaminc;//维生素c
    private String vitamine;//维生素e
    private String niacin;//烟酸
    private String water;//水
    private String carbohydrate;//碳水化合物
    private String vitaminb1;//维生素b1
    private String sodium;//钠
    private String vitaminb2;//维生素b2
    private String protein;//蛋白质
    private String dietaryfiber;//膳食纤维
    private String fat;//脂肪
    private String name;//食物名称
    private String iron;//铁
    private String cholesterol;//胆固醇
    /**
     * Read through the same "0E-" check as the nutrient fields.
     */
    private String edible;
    private String vitamina;//维生素a
    /**
     * Unlike the other fields, this must hold text that Float.parseFloat accepts, because
     * getEnergy parses it.
     */
    private String energy;//热量

    /**
     * A string of 10 characters or fewer counts as no image and gives "". For example "[]" returns
     * "" without being parsed. A longer string is parsed as a JSON list, and the file of its first
     * entry is returned. A parsed list that is null or empty also gives "". The field must be set
     * before this is called, since length() is called on it directly.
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

    public String getCalcium() {
        // Zero in scientific notation, such as the "0E-8" that BigDecimal prints for a scaled
        // zero, becomes plain "0". Any other text is returned as stored. Every nutrient getter
        // below uses the same check, and each one needs its field to be non-null.
        if (calcium.contains("0E-")) {
            return "0";
        }
        return calcium;
    }

    public void setCalcium(String calcium) {
        this.calcium = calcium;
    }

    public String getVitaminc() {
        if (vitaminc.contains("0E-")) {
            return "0";
        }
        return vitaminc;
    }

    public void setVitaminc(String vitaminc) {
        this.vitaminc = vitaminc;
    }

    public String getVitamine() {
        if (vitamine.contains("0E-")) {
            return "0";
        }
        return vitamine;
    }

    public void setVitamine(String vitamine) {
        this.vitamine = vitamine;
    }

    public String getNiacin() {
        if (niacin.contains("0E-")) {
            return "0";
        }
        return niacin;
    }

    public void setNiacin(String niacin) {
        this.niacin = niacin;
    }

    public String getWater() {
        if (water.contains("0E-")) {
            return "0";
        }
        return water;
    }

    public void setWater(String water) {
        this.water = water;
    }

    public String getCarbohydrate() {
        if (carbohydrate.contains("0E-")) {
            return "0";
        }
        return carbohydrate;
    }

    public void setCarbohydrate(String carbohydrate) {
        this.carbohydrate = carbohydrate;
    }

    public String getVitaminb1() {
        if (vitaminb1.contains("0E-")) {
            return "0";
        }
        return vitaminb1;
    }

    public void setVitaminb1(String vitaminb1) {
        this.vitaminb1 = vitaminb1;
    }

    public String getSodium() {
        if (sodium.contains("0E-")) {
            return "0";
        }
        return sodium;
    }

    public void setSodium(String sodium) {
        this.sodium = sodium;
    }

    public String getVitaminb2() {
        if (vitaminb2.contains("0E-")) {
            return "0";
        }
        return vitaminb2;
    }

    public void setVitaminb2(String vitaminb2) {
        this.vitaminb2 = vitaminb2;
    }

    public String getProtein() {
        if (protein.contains("0E-")) {
            return "0";
        }
        return protein;
    }

    public void setProtein(String protein) {
        this.protein = protein;
    }

    public String getDietaryfiber() {
        if (dietaryfiber.contains("0E-")) {
            return "0";
        }
        return dietaryfiber;
    }

    public void setDietaryfiber(String dietaryfiber) {
        this.dietaryfiber = dietaryfiber;
    }

    public String getFat() {
        if (fat.contains("0E-")) {
            return "0";
        }
        return fat;
    }

    public void setFat(String fat) {
        this.fat = fat;
    }

    /**
     * The name is returned as stored, with no zero check.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIron() {
        if (iron.contains("0E-")) {
            return "0";
        }
        return iron;
    }

    public void setIron(String iron) {
        this.iron = iron;
    }

    public String getCholesterol() {
        if (cholesterol.contains("0E-")) {
            return "0";
        }
        return cholesterol;
    }

    public void setCholesterol(String cholesterol) {
        this.cholesterol = cholesterol;
    }

    public String getEdible() {
        if (edible.contains("0E-")) {
            return "0";
        }
        return edible;
    }

    public void setEdible(String edible) {
        this.edible = edible;
    }

    public String getVitamina() {
        if (vitamina.contains("0E-")) {
            return "0";
        }
        return vitamina;
    }

    public void setVitamina(String vitamina) {
        this.vitamina = vitamina;
    }

    public String getEnergy() {
        // Uses the same zero check as the others. A non-zero value is parsed to a float and passed
        // to CommonUtils.format2. Text such as "abc" therefore makes Float.parseFloat throw
        // NumberFormatException rather than being returned.
        if (energy.contains("0E-")) {
            return "0";
        }
        return CommonUtils.format2(Float.parseFloat(energy));
    }

    public void setEnergy(String energy) {
        this.energy = energy;
    }
}
