/*
 * Maps Category objects to rows of the category table and back, issuing SQL through the inherited
 * handler on the connection given to the constructor. Writes build a ContentValues of title and
 * type; reads run a parameterised raw query and turn each cursor row into a Category with
 * cursorToEntity. The ContentValues and Cursor are kept in fields and replaced on each call.
 */
package dalvebex.my.dailyexpenses.db.category;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import dalvebex.my.dailyexpenses.models.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryDao
        extends CategoryDbHandler
        implements ICategoryDao, ICategorySchema {

    private static final String TAG = CategoryDao.class.getName();

    private ContentValues contentValues;
    private Cursor cursor;

    public enum CategoryType {
        EXPENSE, INCOME
    }

    public enum DefaultCategory {
        DEFAULT
    }

    public CategoryDao(SQLiteDatabase database) {
        super(database);
    }

    private ContentValues getContentValues() {
        return contentValues;
    }

    /**
     * The id is left out so SQLite's AUTOINCREMENT assigns it on insert.
     */
    private void setContentValues(Category category) {
        contentValues = new ContentValues();
        contentValues.put(COL_TITLE, category.getTitle());
        contentValues.put(COL_TYPE, category.getType());
    }

    @Override
    public boolean addCategory(List<Category> categories) {
        // Only the first element of the list is inserted; an empty list throws
        // IndexOutOfBoundsException.
        setContentValues(categories.get(0));
        try {
            // insert returns the new row id, or -1 on failure, so a value above zero means a row
            // was added; a constraint violation is logged and reported as false.
            return super.insert(CATEGORY_TABLE, getContentValues()) > 0;
        }catch (SQLiteConstraintException e){
            Log.e(TAG,e.getMessage());
        }
        return false;
    }

    @Override
    public boolean deleteCategory(int categoryId) {
        // True only if at least one row with that id was deleted; zero rows gives false.
        return super.delete(
                CATEGORY_TABLE,
                COL_ID + " = ?",
                new String[]{Integer.toString(categoryId)}) > 0;
    }

    @Override
    public boolean updateCategory(Category category) {
        contentValues = new ContentValues();
        contentValues.put(COL_TITLE, category.getTitle());
        contentValues.put(COL_TYPE,category.getType());

        // Matches on the category's id; an id with no row updates nothing and returns false.
        return super.update(
                CATEGORY_TABLE,
                contentValues,
                CategoryDao.COL_ID + " = ?",
                new String[]{Integer.toString(category.getCatId())}) > 0;
    }

    @Override
    public boolean updateCategories(List<Category> categories) {
        return false;
    }


    @Override
    public List<Category> getAllCategories(String categoryType) {
        List<Category> categoryArrayList = new ArrayList<>();
        // The type is bound as a parameter, and a type with no rows yields an empty list.
        cursor = super.rawQuery("SELECT * FROM "+CATEGORY_TABLE+" WHERE "+COL_TYPE+"=?",new String[]{categoryType});
        if (cursor != null) {
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Category category = cursorToEntity(cursor);
                categoryArrayList.add(category);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return categoryArrayList;
    }

    /**
     * Each column is read only if the cursor contains it, so a result missing a column leaves that
     * field at its default.
     */
    private Category cursorToEntity(Cursor cursor) {
        Category category = new Category();
        if (cursor != null) {
            if (cursor.getColumnIndex(COL_ID) != -1) {
                category.setCatId(cursor.getInt(
                        cursor.getColumnIndexOrThrow(COL_ID)));
            }
            if (cursor.getColumnIndex(COL_TITLE) != -1) {
                category.setTitle(cursor.getString(
                        cursor.getColumnIndexOrThrow(COL_TITLE)));
            }
            if (cursor.getColumnIndex(COL_TYPE) != -1) {
                category.setType(cursor.getString(
                        cursor.getColumnIndexOrThrow(COL_TYPE)));
            }

        }
        return category;
    }

    @Override
    public Category getCategory(int id) {
        cursor = super.rawQuery("SELECT * FROM "+CATEGORY_TABLE+" WHERE "+COL_ID+"=?",new String[]{String.valueOf(id)});
        Category category = null;
        if (cursor != null) {
            cursor.moveToFirst();
            // The id is the primary key, so at most one row matches; with none, null is returned.
            while (!cursor.isAfterLast()) {
                category = cursorToEntity(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return category;
    }
}
