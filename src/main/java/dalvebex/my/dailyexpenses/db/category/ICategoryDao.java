/*
 * Contract for category persistence; the boolean results report whether a row changed, and lookups
 * by type compare the stored type text exactly.
 */
package dalvebex.my.dailyexpenses.db.category;

import dalvebex.my.dailyexpenses.models.Category;

import java.util.List;

public interface ICategoryDao {

    boolean addCategory(List<Category> categories);
    boolean deleteCategory(int id);
    boolean updateCategory(Category newCategory);
    boolean updateCategories(List<Category> newCategories);
    List<Category> getAllCategories(String type);
    Category getCategory(int id);
}
