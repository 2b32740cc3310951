/*
 * Base class for ORMLite entities that adds a long id stored in the standard BaseColumns._ID
 * column.
 */
package com.solvolia.cox.tvconnect.middleware.data;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;

public class Entity implements BaseColumns {

    /**
     * An id of -1 marks an instance that has not yet received a database-generated id.
     */
    Entity() {
        id = -1;
    }

    public Entity(long id) {
        this.id = id;
    }

    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    private final long id;

    public long getId() {
        return id;
    }
}
