/*
 * Row of the categories table: a numeric id and a name, both nullable. CategoryDao handles its
 * columns and conversion.
 */
package pl.evrinia.Evrinia.data.models;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

/**
 * Driving licence category.
 */
@Entity(nameInDb = "categories")
public class Category {

    /**
     * Null until the category is stored. On insert SQLite assigns it, and CategoryDao writes it
     * back.
     */
    @Id
    @Property(nameInDb = "id")
    private Long id;

    @Property(nameInDb = "name")
    private String name;

    public Category() {
    }

    public Category(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
