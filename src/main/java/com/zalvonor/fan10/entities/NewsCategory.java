/*
 * Names a news feed category and its position among the categories, but does not order itself;
 * callers sort by getOrder.
 */
package com.zalvonor.fan10.entities;

/**
 * News feed category.
 */
public class NewsCategory {

    private int categoryId;
    private String name;
    private int order;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

}
