/*
 * Extends Category with an ad id and a list of subcategories. The constructor copies the id, name,
 * description, image URL and position from a given Category; given null, it copies nothing.
 * moceanId and subCategories always start null until set.
 */
package nl.bririlio.fashionchick.model;

import java.io.Serializable;
import java.util.List;

public class MainCategory extends Category implements Serializable {

    private String moceanId;
    private List<Category> subCategories;

    public MainCategory(Category category){
        if(category != null){
            setId(category.getId());
            setName(category.getName());
            setDescription(category.getDescription());
            setImageUrl(category.getImageUrl());
            setPosition(category.getPosition());
        }
    }

    public String getMoceanId() {
        return moceanId;
    }

    public void setMoceanId(String moceanId) {
        this.moceanId = moceanId;
    }

    public List<Category> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(List<Category> subCategories) {
        // Stores the caller's list itself, so later changes to that list show through
        // getSubCategories.
        this.subCategories = subCategories;
    }
}
