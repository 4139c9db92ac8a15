package dalvebex.my.dailyexpenses.models;

/**
 * A month header in the expense lists.
 */
public class MonthData {

    private String month;

    public MonthData(String month) {
        this.month = month;
    }

    public String getMonth() {
        return month;
    }
}
