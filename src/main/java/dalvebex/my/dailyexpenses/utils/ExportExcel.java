/*
 * Writes the given expenses into a new spreadsheet whose name carries the current time stamp, so
 * each export makes a fresh file. It reports the path, or a failure, in an alert.
 */
package dalvebex.my.dailyexpenses.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.List;

import dalvebex.my.dailyexpenses.R;
import dalvebex.my.dailyexpenses.models.DailyExpense;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Writes the expenses to an .xls file under external storage /DailyExpenses.
 */
public class ExportExcel {

    private static final String[] HEADERS = {"Title", "Amount", "Description", "Date", "Category"};

    public void exportExcel(Context context, List<DailyExpense> dailyExpenses) {
        File dir = new File(Environment.getExternalStorageDirectory(), "DailyExpenses");
        // Makes the folder and any missing parents, and does nothing when they already exist.
        dir.mkdirs();
        File file = new File(dir, "DailyExpenses_" + Util.getFileDateTimeStamp() + ".xls");
        try {
            WritableWorkbook workbook = Workbook.createWorkbook(file);
            WritableSheet sheet = workbook.createSheet("Expenses", 0);
            // Row 0 is the header. The expense at list index i goes to row i + 1, with its columns
            // in HEADERS order.
            for (int col = 0; col < HEADERS.length; col++) {
                sheet.addCell(new Label(col, 0, HEADERS[col]));
            }
            for (int row = 0; row < dailyExpenses.size(); row++) {
                DailyExpense expense = dailyExpenses.get(row);
                // Every value, the amount included, is written as a text Label, so the sheet holds
                // the amount as text.
                String[] values = {expense.getTitle(), expense.getAmount(), expense.getDescription(),
                        expense.getExp_dtm(), expense.getCategoryTitle()};
                for (int col = 0; col < values.length; col++) {
                    sheet.addCell(new Label(col, row + 1, values[col]));
                }
            }
            // The cells reach the file only on write, and close then finishes the file.
            workbook.write();
            workbook.close();
            Util.showSuccessAlert(context.getString(R.string.export_done, file.getAbsolutePath()), context);
        } catch (IOException | WriteException e) {
            Util.showErrorAlert(context.getString(R.string.export_failed), context);
        }
    }
}
