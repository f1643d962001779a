// Stand-in for LitePal's static query entry point, written for this project.
package org.litepal;

import org.litepal.crud.Table;

import java.util.List;

public class LitePal {

    public static Query select(String... columns) {
        Query query = new Query();
        query.columns = columns;
        return query;
    }

    public static Query where(String... conditions) {
        return new Query().where(conditions);
    }

    public static Query order(String order) {
        Query query = new Query();
        query.order = order;
        return query;
    }

    public static <T> T findFirst(Class<T> modelClass) {
        // No order is applied here; LitePal's findFirst returns the row with the lowest id.
        return new Query().findFirst(modelClass);
    }

    public static int deleteAll(Class<?> modelClass) {
        return Table.of(modelClass).delete();
    }

    /**
     * Fluent query: where holds an SQL clause with ? followed by its arguments; select names fields.
     */
    public static final class Query {
        private String[] columns;
        private String[] conditions = {};
        private String order;
        private int limit = Integer.MAX_VALUE;
        private int offset;

        public Query where(String... conditions) {
            this.conditions = conditions;
            return this;
        }

        public Query limit(int limit) {
            this.limit = limit;
            return this;
        }

        public Query offset(int offset) {
            this.offset = offset;
            return this;
        }

        public <T> List<T> find(Class<T> modelClass) {
            return Table.of(modelClass).query(modelClass, columns, conditions, order, offset + "," + limit);
        }

        public <T> T findFirst(Class<T> modelClass) {
            // The limit of 1 stays on this Query afterwards, unlike LitePal, which restores the
            // earlier limit.
            List<T> list = limit(1).find(modelClass);
            return list.isEmpty() ? null : list.get(0);
        }
    }
}
