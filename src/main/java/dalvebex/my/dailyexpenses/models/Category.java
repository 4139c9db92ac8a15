/*
 * Carries one category row: catId, title and type. The two-argument constructor leaves catId at 0,
 * and CategoryActivity uses it to build new categories with the EXPENSE type name.
 */
package dalvebex.my.dailyexpenses.models;

/**
 * One row of the category table. type holds a CategoryDao.CategoryType name.
 */
public class Category {

    private int catId;

    private String title, type;

    /**
     * Leaves every field at its default: catId 0, and title and type null.
     */
    public Category() {

    }

    public Category(String title, String type) {
        this.title = title;
        this.type = type;
    }

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
