/*
 * Reads and writes rows of the Visitors table through the SQLiteDatabase and language passed to
 * the constructor. Writes go through buildContentValuesFromVisitor, which also stores the
 * search_text column that the search queries match with LIKE. Reads map rows back with
 * buildVisitorFromCursor, so each query must return every column that method reads. Visitors whose
 * visitor_status_id equals VISITOR_STATUS_ID_SALES_REPS are split out: selectSalesRepsByExpoId
 * returns only them, while selectAvals, selectByExpoId and hasVisitorsForExposition leave them
 * out. Only selectByVisitorId also loads the related VisitorAvals rows.
 */
package com.dranomex.leader.nadc.providers;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dranomex.leader.nadc.contracts.AppContract;

import java.util.ArrayList;
import java.util.HashMap;

public class VisitorProvider {

	private SQLiteDatabase mDataBase;
	private String mLang;
	/**
	 * Status id that marks a visitor as a sales rep; queries compare visitor_status_id with it
	 * using = or != to include or exclude those visitors.
	 */
	public static final int VISITOR_STATUS_ID_SALES_REPS = 518;
	
	public VisitorProvider(SQLiteDatabase dataBase, String lang) {
    	mDataBase = dataBase;
    	mLang = lang;
    }
    
    /**
     * The values include the id, and SQLite is told to replace any row that conflicts on a unique
     * key, so saving a visitor with an existing id overwrites that row. Returns the new row id, or
     * -1 when the insert fails.
     */
    public long insertOrReplace(Visitor visitor){
    	ContentValues values =  buildContentValuesFromVisitor(visitor);
    	return mDataBase.insertWithOnConflict("Visitors", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

	/**
	 * Same outcome as insertOrReplace but through SQLiteDatabase.replace, which returns the row
	 * id, or -1 on error, instead of throwing.
	 */
	public long replace(Visitor visitor){
		ContentValues values =  buildContentValuesFromVisitor(visitor);
		return mDataBase.replace("Visitors", null, values);
	}
    
    /**
     * Delete all rows.
     */
    public int deleteAll(){
    	// A null where clause removes every row, and the returned value is the number of rows
    	// deleted.
    	return mDataBase.delete("Visitors", null, null);
    }
    
    @SuppressLint("Range")
	public Visitor selectByUserId(long userId){
    	// If several rows share the user id, ordering by id makes the lowest id win. Returns null
    	// when nothing matches; unlike selectByVisitorId, it leaves the visitor's avals unset.
    	Cursor cursor = mDataBase.query("Visitors", null, "user_id = ?", new String[]{String.valueOf(userId)}, null, null, "id ASC");
    	Visitor visitor = null;
    	if (cursor.moveToFirst()){
			visitor = buildVisitorFromCursor(cursor);
		}
    	cursor.close();
    	return visitor;
    } 
    
    @SuppressLint("Range")
	public Visitor selectByVisitorId(long visitorId){
		Cursor cursor = mDataBase.query("Visitors", null, "id = ?", new String[]{String.valueOf(visitorId)}, null, null, "id ASC");
		Visitor visitor = null;
		if (cursor.moveToFirst()){
			visitor = buildVisitorFromCursor(cursor);
			// VisitorAvals rows refer to their visitor through cart_id, which holds the visitor
			// id, the same link the join in selectAvals uses.
			visitor.setAvals(new VisitorAvalProvider(mDataBase, mLang).selectByCartId(visitor.getId()));
		}
		cursor.close();
		return visitor;
	}

	public ArrayList<Visitor> selectAvals(long expoId, String avals, String search){
		ArrayList<Visitor> visitors = new ArrayList<>();
		// In Innoprom mode, when there is neither a search nor an aval filter, the method returns
		// an empty list without running any query.
		if (AppContract.isInnopromMode()
				&& TextUtils.isEmpty(search)
				&& TextUtils.isEmpty(avals)){
			return visitors;
		}
		// The left join repeats a visitor once per matching VisitorAvals row; the GROUP BY V.id
		// added below folds these back to one row per visitor.
		String query = "SELECT V.* FROM "+"Visitors"+" AS V"
				+" LEFT JOIN "+"VisitorAvals"
				+" AS VA ON V.id = VA.cart_id"
				+" WHERE " + "  V.trash = ? AND visitor_status_id != ? ";

		String avalGroup = "";

		String[] params = null;
		ArrayList<String> avalArgs = new ArrayList<>();
		if (!TextUtils.isEmpty(avals)){
			StringBuilder placeholders = new StringBuilder();
			// Each comma-separated part is unquoted and bound as its own parameter rather than
			// pasted into the SQL. For avals "'a', 'b''c'" this yields placeholders "?,?" and the
			// arguments a and b'c. Empty parts are skipped.
			for (String part : avals.split(",")){
				String value = unquoteAval(part);
				if (value.isEmpty()) continue;
				if (placeholders.length() > 0) placeholders.append(",");
				placeholders.append("?");
				avalArgs.add(value);
			}
			avalGroup+= " AND VA.value in ("+placeholders+") ";
		}

		// The order of arguments must follow the placeholders: trash, sales-rep status, exposition
		// id, then the aval values. The search pattern comes last because its placeholder follows
		// avalGroup in the query.
		ArrayList<String> args = new ArrayList<>();
		args.add("0");
		args.add(String.valueOf(VISITOR_STATUS_ID_SALES_REPS));
		args.add(String.valueOf(expoId));
		args.addAll(avalArgs);
		if (!TextUtils.isEmpty(search)){
			query+= " AND  V.exposition_id = ? "+avalGroup+" AND ( V.search_text like ? )";
			query+= " GROUP BY V.id ";
			// At most 200 visitors are returned, sorted by first, second and last name.
			query+=" ORDER BY V.firstname ASC, V.secondname ASC, V.lastname ASC LIMIT 200";
			// The % on each side makes this a substring match, and any % or _ the user typed also
			// act as LIKE wildcards.
			args.add("%"+search+"%");
		} else {
			query+= " AND V.exposition_id = ? "+avalGroup;
			query+= " GROUP BY V.id ";
			query+=" ORDER BY V.firstname ASC, V.secondname ASC, V.lastname ASC  LIMIT 200";
		}
		params = args.toArray(new String[0]);
		Cursor cursor = mDataBase.rawQuery(query, params);
		// Reads the first row, then keeps advancing until moveToNext reports no more rows. An
		// empty result leaves the list empty.
		if (cursor.moveToFirst()){
			while (true){
				Visitor visitor = buildVisitorFromCursor(cursor);
				visitors.add(visitor);
				if (!cursor.moveToNext()) break;
			}
		}
		cursor.close();
		return visitors;
	}

	/**
	 * Trims a part and, if it is wrapped in matching single or double quotes, strips them and
	 * turns each doubled inner quote into one. For example, " 'O''Neil' " becomes O'Neil. A part
	 * without wrapping quotes comes back only trimmed, and a lone quote character is kept because
	 * the check needs at least two characters.
	 */
	private static String unquoteAval(String part){
		String value = part.trim();
		if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")){
			value = value.substring(1, value.length() - 1).replace("''", "'");
		} else if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")){
			value = value.substring(1, value.length() - 1).replace("\"\"", "\"");
		}
		return value;
	}

	/**
	 * Returns only the non-trashed sales reps of one exposition, sorted by country before name,
	 * with no row limit. A non-empty search narrows the result to rows whose search_text contains
	 * it.
	 */
	public ArrayList<Visitor> selectSalesRepsByExpoId(long expoId, String search){
		Cursor cursor = null;
		if (!TextUtils.isEmpty(search)) {
			cursor = mDataBase.query("Visitors", null, "exposition_id = ? AND trash= ?  and visitor_status_id = ?  AND search_text like ?", new String[]{String.valueOf(expoId), "0", String.valueOf(VISITOR_STATUS_ID_SALES_REPS), "%"+search+"%"}, null, null, "country ASC, firstname ASC, secondname ASC,lastname ASC");
		} else {
			cursor = mDataBase.query("Visitors", null, "exposition_id = ? AND trash= ?  and visitor_status_id = ? ", new String[]{String.valueOf(expoId), "0", String.valueOf(VISITOR_STATUS_ID_SALES_REPS)}, null, null, "country ASC, firstname ASC, secondname ASC,lastname ASC");
		}
		ArrayList<Visitor> visitors = new ArrayList<>();
		if (cursor.moveToFirst()){
			while (true){
				Visitor visitor = buildVisitorFromCursor(cursor);
				visitors.add(visitor);
				if (!cursor.moveToNext()) break;
			}
		}
		cursor.close();
		return visitors;
	}

    /**
     * Counterpart of selectSalesRepsByExpoId: it keeps every non-trashed visitor except sales
     * reps, sorted by name and, unlike selectAvals, not capped at 200.
     */
    public ArrayList<Visitor> selectByExpoId(long expoId, String search){
        Cursor cursor = null;
        if (!TextUtils.isEmpty(search)) {
            cursor = mDataBase.query("Visitors", null, "exposition_id = ? AND trash= ?  and visitor_status_id != ?  AND search_text like ?", new String[]{String.valueOf(expoId), "0", String.valueOf(VISITOR_STATUS_ID_SALES_REPS), "%"+search+"%"}, null, null, "firstname ASC, secondname ASC,lastname ASC");
        } else {
            cursor = mDataBase.query("Visitors", null, "exposition_id = ? AND trash= ?  and visitor_status_id != ? ", new String[]{String.valueOf(expoId), "0", String.valueOf(VISITOR_STATUS_ID_SALES_REPS)}, null, null, "firstname ASC, secondname ASC,lastname ASC");
        }
        ArrayList<Visitor> visitors = new ArrayList<>();
        if (cursor.moveToFirst()){
            while (true){
                Visitor visitor = buildVisitorFromCursor(cursor);
                visitors.add(visitor);
                if (!cursor.moveToNext()) break;
            }
        }
        cursor.close();
        return visitors;
    }
    
    /**
     * Get all rows.
     */
    @SuppressLint("Range")
	public ArrayList<Visitor> selectAll(){
    	// There is no filter, so trashed visitors and sales reps of every exposition are all
    	// included.
    	Cursor cursor = mDataBase.query("Visitors", null, null, null, null, null, "order_id, lastname");
    	ArrayList<Visitor> visitors = new ArrayList<>();
    	if (cursor.moveToFirst()){
			while (true){
				Visitor visitor = buildVisitorFromCursor(cursor);
    			visitors.add(visitor);
    			if (!cursor.moveToNext()) break;
    		}
    	}
    	cursor.close();
    	return visitors;
    }

	/**
	 * True when the exposition has at least one non-trashed visitor who is not a sales rep; this
	 * is the same filter selectByExpoId uses without a search. A count query returns a single row
	 * even when nothing matches.
	 */
	public boolean hasVisitorsForExposition(long expoId){
		Cursor cursor = mDataBase.rawQuery(	"select count(*) from "
				+ "Visitors"
				+ " as cnt where exposition_id= ? "
				+ " and trash= ? "
				+ " and visitor_status_id!= ? ", new String[]{String.valueOf(expoId), "0", String.valueOf(VISITOR_STATUS_ID_SALES_REPS)});
		boolean res = false;
		if (cursor.moveToFirst()) {
			res = cursor.getInt(0) > 0;
		}
		cursor.close();
		return res;
	}

	/**
     * Get all rows.
     */
    @SuppressLint("Range")
	public HashMap<Long, Visitor> selectAllMap(){
    	Cursor cursor = mDataBase.query("Visitors", null, null, null, null, null, "order_id, lastname");
    	HashMap<Long, Visitor> visitors = new HashMap<Long, Visitor>();
    	if (cursor.moveToFirst()){
    		while (true){
    			Visitor visitor = buildVisitorFromCursor(cursor);
    			// The map is keyed by visitor id; if two rows shared an id, the later one in
    			// order_id, lastname order would replace the earlier.
    			visitors.put(visitor.getId(),visitor);
    			if (!cursor.moveToNext()) break;
    		}
    	}
    	cursor.close();
    	return visitors;
    }
	
	/**
	 * Формирует посетителя из курсора
	 */
	@SuppressLint("Range")
	private Visitor buildVisitorFromCursor(Cursor cursor){	

		// Columns are looked up by name, so the cursor must contain every column read here, which
		// is why selectAvals selects V.*. The search_text column is not read back.
		int id = cursor.getInt(cursor.getColumnIndex("id"));
		int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
		int expositionId = cursor.getInt(cursor.getColumnIndex("exposition_id"));
		int visitorStatusId = cursor.getInt(cursor.getColumnIndex("visitor_status_id"));
		String lastName = cursor.getString(cursor.getColumnIndex("lastname"));
		String firstName = cursor.getString(cursor.getColumnIndex("firstname"));
		String secondName = cursor.getString(cursor.getColumnIndex("secondname"));
		String company = cursor.getString(cursor.getColumnIndex("company"));
		String post = cursor.getString(cursor.getColumnIndex("post"));
		String lastNameEn = cursor.getString(cursor.getColumnIndex("lastname_en"));
		String firstNameEn = cursor.getString(cursor.getColumnIndex("firstname_en"));
		String secondNameEn = cursor.getString(cursor.getColumnIndex("secondname_en"));
		String companyEn = cursor.getString(cursor.getColumnIndex("company_en"));
		String postEn = cursor.getString(cursor.getColumnIndex("post_en"));
		String email = cursor.getString(cursor.getColumnIndex("email"));			
		String mobilePhone = cursor.getString(cursor.getColumnIndex("mobilephone"));
		String country = cursor.getString(cursor.getColumnIndex("country"));
		String city = cursor.getString(cursor.getColumnIndex("city"));
		String avatar = cursor.getString(cursor.getColumnIndex("avatar"));
		String whatsApp = cursor.getString(cursor.getColumnIndex("whatsapp"));
		String telegram = cursor.getString(cursor.getColumnIndex("telegram"));
		String phone = cursor.getString(cursor.getColumnIndex("phone"));
		String viewContacts = cursor.getString(cursor.getColumnIndex("view_contacts"));
		int order_id = cursor.getInt(cursor.getColumnIndex("order_id"));
		// Only the value 1 counts as trashed; any other number gives false.
		boolean isTrashed = (cursor.getInt(cursor.getColumnIndex("trash")) == 1);

		// The language is the mLang this provider holds.
		Visitor visitor =  new Visitor(mLang, id);
		visitor.setId(id);
		visitor.setUserId(userId);
		visitor.setExpositionId(expositionId);
		visitor.setVisitorStatusId(visitorStatusId);
		visitor.setLastName(lastName);
		visitor.setFirstName(firstName);
		visitor.setSecondName(secondName);
		visitor.setCompany(company);
		visitor.setPost(post);
		visitor.setLastNameEn(lastNameEn);
		visitor.setFirstNameEn(firstNameEn);
		visitor.setSecondNameEn(secondNameEn);
		visitor.setCompanyEn(companyEn);
		visitor.setPostEn(postEn);
		visitor.setEmail(email);
		visitor.setMobilePhone(mobilePhone);
		visitor.setCountry(country);
		visitor.setCity(city);
		visitor.setAvatar(avatar);
		visitor.setWhatsApp(whatsApp);
		visitor.setTelegram(telegram);
		visitor.setViewContacts(viewContacts);
		visitor.setOrderId(order_id);
		visitor.setPhone(phone);
		visitor.setTrash(isTrashed);
		visitor.activate();
		return visitor; 
	}
	
	/**
	 * Maps every field to its column. The id is included so that a replace targets the same row,
	 * and search_text is filled from getSearchString for the LIKE queries to match. Column names
	 * must stay in step with those read in buildVisitorFromCursor.
	 */
	private ContentValues buildContentValuesFromVisitor(Visitor visitor){
		ContentValues values = new ContentValues();
		
		values.put("id", visitor.getId());
		values.put("user_id", visitor.getUserId());
		values.put("exposition_id", visitor.getExpositionId());
		values.put("visitor_status_id", visitor.getVisitorStatusId());
		values.put("lastname", visitor.getLastName());
		values.put("firstname", visitor.getFirstName());
		values.put("secondname", visitor.getSecondName());
		values.put("company", visitor.getCompany());
		values.put("post", visitor.getPost());
		values.put("lastname_en", visitor.getLastNameEn());
		values.put("firstname_en", visitor.getFirstNameEn());
		values.put("secondname_en", visitor.getSecondNameEn());
		values.put("company_en", visitor.getCompanyEn());
		values.put("post_en", visitor.getPostEn());
		values.put("email", visitor.getEmail());
		values.put("mobilephone", visitor.getMobilePhone());
		values.put("country", visitor.getCountry());
		values.put("city", visitor.getCity());
		values.put("avatar", visitor.getAvatar());
		values.put("whatsapp", visitor.getWhatsApp());
		values.put("phone", visitor.getPhone());
		values.put("telegram", visitor.getTelegram());
		values.put("view_contacts", visitor.getViewContacts());
		values.put("order_id", visitor.getOrderId());
		values.put("search_text", visitor.getSearchString());
		values.put("trash", visitor.getTrash());
		
		return values;
	}

}
