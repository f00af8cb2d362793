// Stand-in for the afinal ORM's FinalDb (not served by any registry): stores an entity's int, long and
// String fields in a SQLite table named after its class, keyed on its int field "id".
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class FinalDb {
	private final SQLiteDatabase db;

	private FinalDb(Context context) {
		db = context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
	}

	/**
	 * Ignores debug; afinal logs its SQL when set.
	 */
	public static FinalDb create(Context context, boolean debug) {
		return new FinalDb(context);
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && !field.getName().equals("id")) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static String table(Class<?> clazz) {
		return clazz.getName().replace('.', '_');
	}

	private void createTable(Class<?> clazz) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(clazz) + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : columns(clazz)) {
			sql.append(", ").append(field.getName()).append(field.getType() == String.class ? " TEXT" : " INTEGER");
		}
		db.execSQL(sql.append(")").toString());
	}

	public void save(Object entity) {
		createTable(entity.getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(entity.getClass())) {
				Object value = field.get(entity);
				values.put(field.getName(), value == null ? null : value.toString());
			}
			// Binds the new row id into the entity, as afinal's saveBindId does and its save does
			// not.
			long id = db.insertOrThrow(table(entity.getClass()), null, values);
			Field idField = entity.getClass().getDeclaredField("id");
			idField.setAccessible(true);
			idField.setInt(entity, (int) id);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		createTable(clazz);
		Cursor cursor = db.rawQuery("SELECT * FROM " + table(clazz) + " WHERE " + strWhere, null);
		List<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field field : clazz.getDeclaredFields()) {
					int index = cursor.getColumnIndex(field.getName());
					if (index < 0 || cursor.isNull(index)) {
						continue;
					}
					field.setAccessible(true);
					if (field.getType() == int.class) {
						field.setInt(entity, cursor.getInt(index));
					} else if (field.getType() == long.class) {
						field.setLong(entity, cursor.getLong(index));
					} else {
						field.set(entity, cursor.getString(index));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		} finally {
			cursor.close();
		}
		return list;
	}
}
