package dalvebex.my.dailyexpenses.models;

/**
 * A labelled sum shown in the lists and the chart, e.g. "JANUARY Expenses" and "42.0".
 */
public class ExpenseTotal {

    private String totalTitle, total;

    public ExpenseTotal() {

    }

    public ExpenseTotal(String totalTitle, String total) {
        this.totalTitle = totalTitle;
        this.total = total;
    }

    public String getTotalTitle() {
        return totalTitle;
    }

    public void setTotalTitle(String totalTitle) {
        this.totalTitle = totalTitle;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
