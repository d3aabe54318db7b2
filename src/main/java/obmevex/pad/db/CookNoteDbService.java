/*
 * Stores and reads cooking notes in the CookNote table through a SQLiteDatabase supplied by the
 * caller. Rows go in as a batch with adds and are wiped with clear, each inside its own
 * transaction. Three queries split the notes by the flavour type name, one of them also by
 * category, and each maps every row into a CookNoteDb. calculateAddPrice first splits a text list
 * of note values with parseNoteList, then sums the surcharges of the matching rows.
 */
package obmevex.pad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obmevex.pad.db.entity.CookNoteDb;

public class CookNoteDbService {

    /**
     * The caller opens this handle and this class never closes it. Every method runs its
     * statements on it.
     */
    private SQLiteDatabase db = null;

    public CookNoteDbService(SQLiteDatabase conn) {
        this.db = conn;
    }

    /**
     * Either all rows are inserted or none. If any execSQL throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back the rows already inserted. An empty list commits
     * nothing.
     */
    public void adds(List<CookNoteDb> cooks) {
        db.beginTransaction();
        try {
            String sql = "INSERT INTO CookNote(NoteID,TypeID,TypeName,CategoryID,Note,IsAddPrice,AddPrice,ShortCode)  VALUES(?,?,?,?,?,?,?,?)";

            for(CookNoteDb cook : cooks) {
                db.execSQL(sql, new Object[]{cook.NoteID, cook.TypeID, cook.TypeName, cook.CategoryID, cook.Note, cook.IsAddPrice, cook.AddPrice, cook.ShortCode});
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    // All notes except those of the flavour type ("口味")
    public List<CookNoteDb> getCookNoteMethod() {
        String sql = "Select  C.*  From   CookNote C  where C.TypeName  <> ?";
        Cursor cursor = db.rawQuery(sql, new String[]{"口味"});

        try {
            // No matching rows gives null rather than an empty list, so callers must check for
            // null before iterating.
            if (!cursor.moveToFirst()) {
                return null;
            }

            List<CookNoteDb> noteDbs = Collections.synchronizedList(new ArrayList<CookNoteDb>());
            do {
                CookNoteDb note = new CookNoteDb();
                note.NoteID = cursor.getString(cursor.getColumnIndex("NoteID"));
                note.TypeID = cursor.getString(cursor.getColumnIndex("TypeID"));
                note.TypeName = cursor.getString(cursor.getColumnIndex("TypeName"));

                note.CategoryID = cursor.getString(cursor.getColumnIndex("CategoryID"));
                note.Note = cursor.getString(cursor.getColumnIndex("Note"));
                // The flag is stored as a number, and any nonzero value reads as true.
                note.IsAddPrice = cursor.getInt(cursor.getColumnIndex("IsAddPrice")) != 0;
                note.AddPrice = cursor.getDouble(cursor.getColumnIndex("AddPrice"));
                note.ShortCode = cursor.getString(cursor.getColumnIndex("ShortCode"));

                noteDbs.add(note);
            } while (cursor.moveToNext());

            return noteDbs;
        } finally {
            cursor.close();
        }
    }

    // Non-flavour notes that are either not category-bound ('_CATE') or bound to the given category
    public List<CookNoteDb> getCookNoteMethod(String category_id) {
        String sql = "Select  C.*  From   CookNote C  " +
                "where " +
                "( C.TypeName  <> ?) " +
                "  and ( " +
                "(TypeID <> '_CATE') " +
                " or (" +
                " (TypeID = '_CATE') " +
                "and " +
                " (CategoryID = ? " +
                ") ) " +
                ") ";
        Cursor cursor = db.rawQuery(sql, new String[]{"口味", category_id});

        try {
            // Same null-on-empty rule and row mapping as the unfiltered overload.
            if (!cursor.moveToFirst()) {
                return null;
            }

            List<CookNoteDb> noteDbs = Collections.synchronizedList(new ArrayList<CookNoteDb>());
            do {
                CookNoteDb note = new CookNoteDb();
                note.NoteID = cursor.getString(cursor.getColumnIndex("NoteID"));
                note.TypeID = cursor.getString(cursor.getColumnIndex("TypeID"));
                note.TypeName = cursor.getString(cursor.getColumnIndex("TypeName"));

                note.CategoryID = cursor.getString(cursor.getColumnIndex("CategoryID"));
                note.Note = cursor.getString(cursor.getColumnIndex("Note"));
                note.IsAddPrice = cursor.getInt(cursor.getColumnIndex("IsAddPrice")) != 0;
                note.AddPrice = cursor.getDouble(cursor.getColumnIndex("AddPrice"));
                note.ShortCode = cursor.getString(cursor.getColumnIndex("ShortCode"));

                noteDbs.add(note);
            } while (cursor.moveToNext());

            return noteDbs;
        } finally {
            cursor.close();
        }

    }

    /**
     * Returns the complement of the unfiltered getCookNoteMethod, keeping only rows whose TypeName
     * equals the flavour type name. Rows with a NULL TypeName appear in neither result.
     */
    public List<CookNoteDb> getCookNoteFlaver() {
        String sql = "Select  C.*  From   CookNote C  where C.TypeName = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{"口味"});

        try {
            if (!cursor.moveToFirst()) {
                return null;
            }

            List<CookNoteDb> noteDbs = Collections.synchronizedList(new ArrayList<CookNoteDb>());
            do {
                CookNoteDb note = new CookNoteDb();
                note.NoteID = cursor.getString(cursor.getColumnIndex("NoteID"));
                note.TypeID = cursor.getString(cursor.getColumnIndex("TypeID"));
                note.TypeName = cursor.getString(cursor.getColumnIndex("TypeName"));

                note.CategoryID = cursor.getString(cursor.getColumnIndex("CategoryID"));
                note.Note = cursor.getString(cursor.getColumnIndex("Note"));
                note.IsAddPrice = cursor.getInt(cursor.getColumnIndex("IsAddPrice")) != 0;
                note.AddPrice = cursor.getDouble(cursor.getColumnIndex("AddPrice"));
                note.ShortCode = cursor.getString(cursor.getColumnIndex("ShortCode"));

                noteDbs.add(note);
            } while (cursor.moveToNext());

            return noteDbs;
        } finally {
            cursor.close();
        }
    }

    /**
     * Every value from the list gets its own bind placeholder, and the sum covers each row whose
     * Note matches any of them. A note named twice in the input still counts each matching row
     * once, because IN tests membership. An aggregate query returns one row even when nothing
     * matches, so the null branch is not reached by a lack of matches.
     */
    public Double calculateAddPrice(String cook_notes) {
        List<String> notes = parseNoteList(cook_notes);
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < notes.size(); i++) {
            if (i > 0) {
                placeholders.append(',');
            }
            placeholders.append('?');
        }
        // Only '?' and ',' are concatenated into the SQL. The note text itself is passed as bind
        // arguments.
        String sql = "Select  Sum(C.AddPrice) as AddPrice  From   CookNote C  where C.Note In (" + placeholders + ")";
        Cursor cursor = db.rawQuery(sql, notes.toArray(new String[notes.size()]));

        try {
            if (!cursor.moveToFirst()) {
                return null;
            }

            return cursor.getDouble(cursor.getColumnIndex("AddPrice"));
        } finally {
            cursor.close();
        }
    }

    // Splits a comma separated list of quoted or bare note values into its values
    private static List<String> parseNoteList(String list) {
        List<String> values = new ArrayList<String>();
        if (list == null) {
            return values;
        }
        int i = 0;
        int n = list.length();
        while (i < n) {
            char c = list.charAt(i);
            // Commas and whitespace between values are skipped, so ",," or trailing separators add
            // no empty entries.
            if (c == ',' || Character.isWhitespace(c)) {
                i++;
                continue;
            }
            StringBuilder sb = new StringBuilder();
            // A value opened by a quote runs to the matching closing quote. If that quote is
            // missing, the value runs to the end of the string. An empty pair such as '' adds an
            // empty string.
            if (c == '\'' || c == '"') {
                i++;
                while (i < n) {
                    char d = list.charAt(i);
                    if (d == c) {
                        // A doubled quote inside a quoted value stands for one literal quote
                        // character.
                        if (i + 1 < n && list.charAt(i + 1) == c) {
                            sb.append(c);
                            i += 2;
                            continue;
                        }
                        i++;
                        break;
                    }
                    sb.append(d);
                    i++;
                }
                values.add(sb.toString());
            } else {
                // A bare value runs to the next comma, keeps its inner spaces and any quote
                // characters, and is trimmed only at its ends.
                while (i < n && list.charAt(i) != ',') {
                    sb.append(list.charAt(i));
                    i++;
                }
                values.add(sb.toString().trim());
            }
        }
        return values;
    }

    /**
     * Removes every CookNote row. If the delete fails, endTransaction rolls the table back to its
     * previous contents.
     */
    public void clear() {
        db.beginTransaction();
        try {
            String sql = "delete from CookNote";
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
