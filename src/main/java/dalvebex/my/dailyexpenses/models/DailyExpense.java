/*
 * Holds one expense record as a Serializable bean. It keeps the record's id, its category id and
 * category title, and text fields for title, amount and description. The date is stored both as a
 * string and as milliseconds.
 */
package dalvebex.my.dailyexpenses.models;

import java.io.Serializable;

public class DailyExpense implements Serializable {

    private int id;

    private int catId;

    /**
     * amount is kept as text, not a number, so any arithmetic or numeric sorting on it needs
     * parsing first.
     */
    private String title, amount, description, exp_dtm, categoryTitle;

    private long exp_dtm_millis;

    public DailyExpense(){

    }
    /**
     * Sets every field except catId and categoryTitle, which stay 0 and null until their setters
     * are called.
     */
    public DailyExpense(int id, String title, String amount, String description, String exp_dtm, long exp_dtm_millis){
        this.id = id;
        this.title = title;
        this.amount = amount;
        this.description = description;
        this.exp_dtm = exp_dtm;
        this.exp_dtm_millis = exp_dtm_millis;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExp_dtm() {
        return exp_dtm;
    }

    public void setExp_dtm(String exp_dtm) {
        this.exp_dtm = exp_dtm;
    }

    public long getExp_dtm_millis() {
        return exp_dtm_millis;
    }

    public void setExp_dtm_millis(long exp_dtm_millis) {
        this.exp_dtm_millis = exp_dtm_millis;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }
}
