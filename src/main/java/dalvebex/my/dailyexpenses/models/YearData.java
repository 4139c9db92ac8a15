package dalvebex.my.dailyexpenses.models;

/**
 * A year header in the expense lists, and one entry of the analysis year spinner.
 */
public class YearData {

    private String year;

    public YearData(String year) {
        this.year = year;
    }

    public String getYear() {
        return year;
    }
}
