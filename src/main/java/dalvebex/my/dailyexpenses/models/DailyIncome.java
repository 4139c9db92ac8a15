/*
 * Holds one income record as four strings: title, amount, description and incomeDtm, the
 * date-time. The accessors only get and set, and nothing converts or checks a value, so an amount
 * such as "12.50" stays text.
 */
package dalvebex.my.dailyexpenses.models;

/**
 * One income record. amount is kept as text, like the expense amount.
 */
public class DailyIncome {

    private String title, amount, description, incomeDtm;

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

    public String getIncomeDtm() {
        return incomeDtm;
    }

    public void setIncomeDtm(String incomeDtm) {
        this.incomeDtm = incomeDtm;
    }
}
