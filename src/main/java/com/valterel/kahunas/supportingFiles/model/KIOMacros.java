package com.valterel.kahunas.supportingFiles.model;

import java.util.HashMap;

/**
 * Calories and the three macros of a food, a meal or a day. A plain Java class, because callers
 * read it both as properties (macros.calories) and through getters (getCalories()).
 */
public class KIOMacros {
    /**
     * Boxed, so a value can be missing. Sums and getDict read a missing value as 0.
     */
    private Float calories;
    private Float protein;
    private Float carbs;
    private Float fat;

    public KIOMacros() {
    }

    public KIOMacros(Float calories, Float protein, Float carbs, Float fat) {
        this.calories = calories;
        this.protein = protein;
        this.carbs = carbs;
        this.fat = fat;
    }

    /**
     * A new instance on each call, so summing into it never changes another total.
     */
    public static KIOMacros zero() {
        return new KIOMacros(0f, 0f, 0f, 0f);
    }

    public Float getCalories() { return calories; }
    public void setCalories(Float calories) { this.calories = calories; }
    public Float getProtein() { return protein; }
    public void setProtein(Float protein) { this.protein = protein; }
    public Float getCarbs() { return carbs; }
    public void setCarbs(Float carbs) { this.carbs = carbs; }
    public Float getFat() { return fat; }
    public void setFat(Float fat) { this.fat = fat; }

    /** Adds the other macros into these (a missing value counts as zero). */
    public KIOMacros plus(KIOMacros other) {
        // A null other leaves these unchanged. It changes and returns this, so a.plus(b).plus(c)
        // adds both into a. For example, 100 kcal plus a food with no calories stays 100.
        if (other != null) {
            calories = orZero(calories) + orZero(other.calories);
            protein = orZero(protein) + orZero(other.protein);
            carbs = orZero(carbs) + orZero(other.carbs);
            fat = orZero(fat) + orZero(other.fat);
        }
        return this;
    }

    /** The macros as the server takes them. */
    public HashMap<String, Object> getDict() {
        HashMap<String, Object> dict = new HashMap<>();
        // Missing values go as 0, never null.
        dict.put("calories", orZero(calories));
        dict.put("protein", orZero(protein));
        dict.put("carbs", orZero(carbs));
        dict.put("fat", orZero(fat));
        return dict;
    }

    private static float orZero(Float value) {
        return value == null ? 0f : value;
    }
}
