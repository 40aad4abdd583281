/* Replacement for afinal's FinalDb, written from its callers: keeps beans in SQLite, a table per class (@Table name or class name), key @Id or field id. */
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

public class FinalDb {
	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private static final HashMap<String, FinalDb> dbs = new HashMap<String, FinalDb>();
	private final Context app;
	private final boolean debug;
	private final SQLiteOpenHelper helper;
	private final HashSet<Class<?>> made = new HashSet<Class<?>>();

	private FinalDb(Context app, String name, boolean debug, int version, final DbUpdateListener listener) {
		this.app = app;
		this.debug = debug;
		helper = new SQLiteOpenHelper(app, name, null, version) {
			public void onCreate(SQLiteDatabase db) {
			}

			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (listener != null) {
					listener.onUpgrade(db, oldVersion, newVersion);
					return;
				}
				Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%' AND name<>'android_metadata'", null);
				while (c.moveToNext())
					db.execSQL("DROP TABLE " + c.getString(0));
				c.close();
			}
		};
	}

	public static synchronized FinalDb create(Context context, String dbName, boolean debug, int version, DbUpdateListener listener) {
		Context app = context.getApplicationContext();
		FinalDb d = dbs.get(dbName);
		if (d == null || d.app != app)
			dbs.put(dbName, d = new FinalDb(app, dbName, debug, version, listener));
		return d;
	}

	public void save(Object o) {
		List<Field> fs = fields(o.getClass());
		Field k = key(fs);
		StringBuilder n = new StringBuilder(), q = new StringBuilder();
		List<Object> a = new ArrayList<Object>();
		for (Field f : fs) {
			Object v = get(f, o);
			if (f == k && (v == null || v instanceof Integer || v instanceof Long))
				continue;
			n.append(n.length() > 0 ? "," : "").append(column(f));
			q.append(q.length() > 0 ? ",?" : "?");
			a.add(v);
		}
		exec(o.getClass(), "INSERT INTO " + table(o.getClass()) + " (" + n + ") VALUES (" + q + ")", a);
	}

	public void update(Object o) {
		Field k = key(fields(o.getClass()));
		set(o, column(k) + "=?", get(k, o));
	}

	public void update(Object o, String strWhere) {
		set(o, strWhere);
	}

	private void set(Object o, String where, Object... tail) {
		List<Field> fs = fields(o.getClass());
		Field k = key(fs);
		StringBuilder s = new StringBuilder();
		List<Object> a = new ArrayList<Object>();
		for (Field f : fs)
			if (f != k) {
				s.append(s.length() > 0 ? "," : "").append(column(f)).append("=?");
				a.add(get(f, o));
			}
		a.addAll(Arrays.asList(tail));
		exec(o.getClass(), "UPDATE " + table(o.getClass()) + " SET " + s + " WHERE " + where, a);
	}

	public void deleteAll(Class<?> clazz) {
		exec(clazz, "DELETE FROM " + table(clazz), new ArrayList<Object>());
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return find(clazz, "");
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return find(clazz, " WHERE " + strWhere);
	}

	private <T> List<T> find(Class<T> c, String where) {
		Cursor cu = db(c).rawQuery(log("SELECT * FROM " + table(c) + where), null);
		List<T> l = new ArrayList<T>();
		try {
			while (cu.moveToNext()) {
				T o = c.newInstance();
				for (Field f : fields(c)) {
					int i = cu.getColumnIndex(column(f));
					if (i >= 0 && !cu.isNull(i))
						f.set(o, read(cu, i, f.getType()));
				}
				l.add(o);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cu.close();
		}
		return l;
	}

	private void exec(Class<?> c, String sql, List<Object> args) {
		db(c).execSQL(log(sql), args.toArray());
	}

	private String log(String sql) {
		if (debug)
			Log.d("FinalDb", sql);
		return sql;
	}

	private synchronized SQLiteDatabase db(Class<?> c) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (made.add(c)) {
			List<Field> fs = fields(c);
			Field k = key(fs);
			StringBuilder s = new StringBuilder();
			for (Field f : fs)
				s.append(s.length() > 0 ? "," : "").append(column(f)).append(' ').append(type(f.getType()))
						.append(f != k ? "" : type(f.getType()).equals("INTEGER") ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table(c) + " (" + s + ")");
		}
		return db;
	}

	private static String table(Class<?> c) {
		Table t = c.getAnnotation(Table.class);
		// A class without @Table takes its simple name here, while afinal uses the full class name
		// with dots turned into underscores, so the two name such a table differently.
		return t != null ? t.name() : c.getSimpleName();
	}

	private static List<Field> fields(Class<?> c) {
		List<Field> l = new ArrayList<Field>();
		for (Field f : c.getDeclaredFields())
			if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && type(f.getType()) != null) {
				f.setAccessible(true);
				l.add(f);
			}
		return l;
	}

	private static Field key(List<Field> fs) {
		Field k = null;
		for (Field f : fs)
			if (f.isAnnotationPresent(Id.class))
				return f;
			else if (f.getName().equals("id"))
				k = f;
		return k;
	}

	private static String column(Field f) {
		Id id = f.getAnnotation(Id.class);
		return id != null && id.column().length() > 0 ? id.column() : f.getName();
	}

	private static String type(Class<?> t) {
		if (t == String.class)
			return "TEXT";
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class || t == Boolean.class)
			return "INTEGER";
		if (t == double.class || t == Double.class || t == float.class || t == Float.class)
			return "REAL";
		// Any other field type, java.util.Date included, gets no column and is neither saved nor
		// read back, while afinal stores dates as well.
		return null;
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == String.class)
			return c.getString(i);
		if (t == int.class || t == Integer.class)
			return c.getInt(i);
		if (t == long.class || t == Long.class)
			return c.getLong(i);
		if (t == boolean.class || t == Boolean.class)
			return c.getInt(i) != 0;
		if (t == float.class || t == Float.class)
			return c.getFloat(i);
		return c.getDouble(i);
	}

	private static Object get(Field f, Object o) {
		try {
			return f.get(o);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
