/*
 * Keeps each user's shopping cart in three SQLite tables scoped by RID and UID: cart lines in
 * T_CART, promotion headers in T_PROMOTION and gift items in T_PRESENT, with promotion ID 0
 * marking ordinary goods. The add methods first read the stored quantity for the same product and
 * promotion, then either insert a row or raise that quantity, capped at 999; the promotion variant
 * also writes the promotion and its gifts in the same transaction when no header exists yet.
 * allSave replaces a user's whole cart from an in-memory map, and getNewCartGoods rebuilds that
 * map grouped by promotion ID.
 */
package calnoren.niustore.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import calnoren.niustore.pojo.CartGoods;
import calnoren.niustore.pojo.CartPromotion;
import calnoren.niustore.pojo.PresentGoods;

public class CartDao extends AbstractDao{
	/**
	 * Several statements below spell these table names as literals instead of using the constants,
	 * so renaming a table means editing both kinds of SQL.
	 */
	private final String TABLE_NAME = "T_CART";
	private final String TABLE_PROMOTION = "T_PROMOTION";
	private final String TABLE_PRESENT = "T_PRESENT";
	private final String TAG = CartDao.class.getName();
	
	public CartDao() {
	}

	/**
	 * 删除指定商品
	 * @param obj
	 * @return
	 */
	public boolean deleNewCartGoodsById(CartGoods obj) {
		boolean flag = true;
		try {
			// Matches one cart row by its ID, and also by RID and UID so a row belonging to
			// another user is never removed; any Throwable makes the method return false.
			String sql = "delete from T_CART where id=? and rid=? and uid=?";
			getWritableDatabase().execSQL(sql,new String[]{String.valueOf(obj.getId()),String.valueOf(obj.getRid()),String.valueOf(obj.getUid())});
		} catch (Throwable t) {
			Log.e(TAG, t.getMessage());
			flag = false;
		} finally {
			close();
		}
		return flag;
	}
	public boolean deleNewCartGoodsByProductId(CartGoods obj) {
		boolean flag = true;
		try {
			// PROMOTION_ID is not in the condition, so this removes the product from every
			// promotion group of the user, including the ordinary group 0.
			String sql = "delete from T_CART where PRODUCT_ID=? and rid=? and uid=?";
			getWritableDatabase().execSQL(sql,new String[]{String.valueOf(obj.getProductId()),String.valueOf(obj.getRid()),String.valueOf(obj.getUid())});
		} catch (Throwable t) {
			Log.e(TAG, t.getMessage());
			flag = false;
		} finally {
			close();
		}
		return flag;
	}
	/**
	 * Deletes one cart row, then drops the promotion header and its gifts once no cart row of that
	 * promotion is left for the user.
	 */
	public boolean deleNewPromotionCartGoodsById(CartGoods obj) {
		boolean flag = true;
		try {
			String sql = "delete from T_CART where id=?  and rid=? and uid=?";
			getWritableDatabase().execSQL(sql,new String[]{String.valueOf(obj.getId()),String.valueOf(obj.getRid()),String.valueOf(obj.getUid())});
			// hasGoods returns true for promotion 0, so deleting an ordinary item never touches
			// T_PROMOTION or T_PRESENT.
			if( !hasGoods(obj) ){
				sql = "delete from T_PROMOTION where PROMOTION_ID=? and rid=? and uid=?";
				getWritableDatabase().execSQL(sql,new String[]{String.valueOf(obj.getPromotionId()),String.valueOf(obj.getRid()),String.valueOf(obj.getUid())});
				sql = "delete from T_PRESENT where PROMOTION_ID=? and rid=? and uid=?";
				getWritableDatabase().execSQL(sql,new String[]{String.valueOf(obj.getPromotionId()),String.valueOf(obj.getRid()),String.valueOf(obj.getUid())});
			}
		} catch (Throwable t) {
			Log.e(TAG, t.getMessage());
			flag = false;
		} finally {
			close();
		}
		return flag;
	}
	/**
	 * 增加一条普通商品购买记录
	 * @param obj
	 * @return
	 */
	public boolean addNewCartGoods(CartGoods obj) {
		boolean flag = true;
		try {
			// The insert below stores PROMOTION_ID as the literal "0", so obj.getPromotionId()
			// must be 0 for this lookup to find that row again.
			String quantity = getGoodsQuantity(getReadableDatabase(),obj);
			// "0" comes back both when no row exists and when the stored quantity is 0; in either
			// case a new row is inserted.
			if( quantity.equals("0")){
				String sql = "insert into "
						+ TABLE_NAME + "(PRODUCT_ID,PROMOTION_ID,RID,UID,QUANTITY,NAME,STATE,ORIG_PRICE,REAL_PRICE,TOTAL_PRICE,INTEGRAL,PROMOTION_INFO,UNIT_NAME) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
				getWritableDatabase().execSQL(
						sql,
						new String[] { String.valueOf(obj.getProductId()),
								"0",
								String.valueOf(obj.getRid()), String.valueOf(obj.getUid()), String.valueOf(obj.getQuantity()),obj.getName(),
								String.valueOf(obj.getState()), obj.getOrigPrice(),obj.getRealPrice(),
								obj.getTotleAmount(), String.valueOf(obj.getIntegral()), obj.getRemark(),obj.getUnitName()});
			}else{
				// The stored quantity is text; a non-numeric value throws NumberFormatException,
				// which the catch turns into a false result.
				int iQuan = Integer.parseInt(quantity);
				// Example: stored 995 plus 7 requested gives 1002, clamped to 999; a stored 999
				// skips the update entirely, so STATE is not refreshed, yet the method still
				// returns true.
				if( iQuan<999 ){
					int newQuantity = obj.getQuantity();
					newQuantity = iQuan + newQuantity;
					if( newQuantity > 999 ) newQuantity = 999;
					String sql = "update "
							+ TABLE_NAME + " set QUANTITY = ? ,STATE=? where PRODUCT_ID=? and PROMOTION_ID=? and RID=? and UID=?";
					getWritableDatabase().execSQL(sql,
							new String[] { String.valueOf(newQuantity),String.valueOf(obj.getState()),String.valueOf(obj.getProductId()),"0",String.valueOf(obj.getRid()),String.valueOf(obj.getUid())
							});
				}
			}
		} catch (Throwable t) {
			Log.e(TAG, t.getMessage());
			flag = false;
		} finally {
			close();
		}
		return flag;
	}
	/**
	 * 增加一条促销商品购买记录
	 * @param obj
	 * @return
	 */
	public boolean addNewPromotionCartGoods(CartPromotion mCartPro,CartGoods obj) {
		boolean flag = true;
		SQLiteDatabase sqlDatabase = null;
		try {
			boolean mustAddPromotion = false;
			sqlDatabase = getReadableDatabase();
			// Both lookups run on a readable handle that is closed before the writable handle is
			// opened and the transaction begins.
			if( !existPromotionRecord(sqlDatabase,obj) ) mustAddPromotion = true;
			String quantity = getGoodsQuantity(sqlDatabase,obj);
			sqlDatabase.close();
			sqlDatabase = getWritableDatabase();
			// The promotion header, its gifts and the cart write commit together; if anything
			// throws, setTransactionSuccessful is skipped and endTransaction rolls all of them
			// back.
			sqlDatabase.beginTransaction();
			if( mustAddPromotion ){
				// The boolean result is not checked, and exceptions thrown inside addNewPromotion
				// are caught there, so they do not reach this method's catch.
				addNewPromotion(sqlDatabase,mCartPro);
			}
			if( quantity.equals("0")){
					String sql = "insert into "
							+ TABLE_NAME + "(PRODUCT_ID,PROMOTION_ID,RID,UID,QUANTITY,NAME,STATE,ORIG_PRICE,REAL_PRICE,TOTAL_PRICE,INTEGRAL,PROMOTION_INFO,UNIT_NAME) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
					sqlDatabase.execSQL(
							sql,
							new String[] { String.valueOf(obj.getProductId()),String.valueOf(obj.getPromotionId()),
									String.valueOf(obj.getRid()), String.valueOf(obj.getUid()), String.valueOf(obj.getQuantity()),obj.getName(),
									String.valueOf(obj.getState()), obj.getOrigPrice(),obj.getRealPrice(),
									obj.getTotleAmount(), String.valueOf(obj.getIntegral()), obj.getRemark(),
									obj.getUnitName()
								});
				}else{
				int iQuan = Integer.parseInt(quantity);
				if( iQuan<999 ){
					int newQuantity = obj.getQuantity();
					newQuantity = iQuan + newQuantity;
					// Same cap as for ordinary goods: stored 990 plus 20 becomes 999.
					if( newQuantity > 999 ) newQuantity = 999;
					String sql = "update "
							+ TABLE_NAME + " set QUANTITY = ? ,STATE=? where PRODUCT_ID=? and PROMOTION_ID=? and RID=? and UID=?";
					sqlDatabase.execSQL(sql,
							new String[] { String.valueOf(newQuantity),String.valueOf(obj.getState()),String.valueOf(obj.getProductId()),String.valueOf(obj.getPromotionId()),String.valueOf(obj.getRid()),String.valueOf(obj.getUid())
							});
				}
			}
			sqlDatabase.setTransactionSuccessful();
		} catch (Throwable t) {
			Log.e(TAG, t.getMessage());
			flag = false;
		} finally {
			sqlDatabase.endTransaction();
			close();
		}
		return flag;
	}
	/**
	 * Inserts one T_PROMOTION header and then one T_PRESENT row per gift, using each gift's
	 * getId() as PRESENT_ID; it uses the caller's handle and neither commits nor closes it.
	 */
	private boolean addNewPromotion(SQLiteDatabase sqlDatabase,CartPromotion mCartPro) {
		boolean flag = true;
		try {
			List<PresentGoods> presentGoodsList  =mCartPro.getPresentGoods();
			String sql = "insert into "
					+ TABLE_PROMOTION + "(PROMOTION_ID,FULL_NUM,FREE_NUM,RID,UID,STATE) VALUES(?,?,?,?,?,?)";
			sqlDatabase.execSQL(sql,
					new String[] { String.valueOf(mCartPro.getPromotionId()),
							String.valueOf(mCartPro.getFullNum()),String.valueOf(mCartPro.getFreeNum()),
							String.valueOf(mCartPro.getRid()),String.valueOf(mCartPro.getUid()),String.valueOf(mCartPro.getState())  
						});
			 sql = "insert into "
					+ TABLE_PRESENT + "(PROMOTION_ID,PRESENT_ID,PRESENT_NUM,NAME,RID,UID,STATE) VALUES(?,?,?,?,?,?,?)";
			 // Every gift is written here, including those with a quantity of 0; a null gift list
			 // throws after the header is already inserted, and the catch keeps that header.
			 for (int i = 0; i < presentGoodsList.size(); i++) {
				 PresentGoods mPresentGoods = presentGoodsList.get(i);
				 sqlDatabase.execSQL(sql,
							new String[] { 
								String.valueOf(mCartPro.getPromotionId()),
								String.valueOf(mPresentGoods.getId()) ,
								String.valueOf(mPresentGoods.getQuantity()),
								mPresentGoods.getName() ,
								String.valueOf(mCartPro.getRid()),
								String.valueOf(mCartPro.getUid()),
								String.valueOf(mCartPro.getState()) 
							});
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * Returns the QUANTITY text of the first row matching product, promotion, RID and UID, or "0"
	 * when there is no row or the query fails; the caller owns the handle and closes it.
	 */
	private String getGoodsQuantity(SQLiteDatabase sqlDatabase,CartGoods obj){
		Cursor cursor = null;
		String quantity = "0";
		try{
			String sql = "select QUANTITY FROM "+TABLE_NAME+" where PRODUCT_ID = ? and RID=? and UID=? and PROMOTION_ID = ?";
			cursor = sqlDatabase.rawQuery(sql, new String[]{String.valueOf(obj.getProductId()),String.valueOf(obj.getRid()),String.valueOf(obj.getUid()),String.valueOf(obj.getPromotionId())});
			if (cursor.moveToFirst()) {
				quantity = cursor.getString(0);
			}
			// Closing here and again in finally only when still open avoids a double close whether
			// or not an exception occurred.
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (cursor != null && !cursor.isClosed()) cursor.close();
		}
		return quantity;
	}
	/**
	 * Reports whether the user already has a header for the item's promotion; a query error
	 * returns false, which makes addNewPromotionCartGoods insert a header.
	 */
	private boolean existPromotionRecord(SQLiteDatabase sqlDatabase,CartGoods obj){
		Cursor cursor = null;
		try{
			String sql = "select count(PROMOTION_ID) FROM "+TABLE_PROMOTION+" where PROMOTION_ID = ? and RID=? and UID=?";
			cursor = sqlDatabase.rawQuery(sql, new String[]{String.valueOf(obj.getPromotionId()),String.valueOf(obj.getRid()),String.valueOf(obj.getUid())});
			long count = 0;
			if (cursor.moveToFirst()) {
				count = cursor.getLong(0);
			}
			cursor.close();
			if( count>0 ) return true;
			else return false;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (cursor != null && !cursor.isClosed()) cursor.close();
		}
		return false;
	}

	/**
	 * Tells whether any cart row of the item's promotion remains; ordinary goods (promotion 0)
	 * always count as present so their deletion never cascades.
	 */
	private boolean hasGoods(CartGoods obj){
		if( obj.getPromotionId()==0) return true;//普通商品
		Cursor cursor = null;
		try{
			String sql = "select PROMOTION_ID FROM "+TABLE_NAME+" where PROMOTION_ID = ? and RID=? and UID=?";
			cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(obj.getPromotionId()),String.valueOf(obj.getRid()),String.valueOf(obj.getUid())});
			// getCount gives the number of remaining rows; e.g. two lines left in promotion 5 give
			// 2, which is true.
			int count = cursor.getCount();
			cursor.close();
			if( count>0 ) return true;
			else return false;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (cursor != null && !cursor.isClosed()) cursor.close();
			// This runs the inherited close() before deleNewPromotionCartGoodsById issues its next
			// statements through getWritableDatabase().
			close();
		}
		return false;
	}

	/**
	 * 清空所有购物车已选商品信息
	 */
	private void clear(SQLiteDatabase database,String rid,String uid) {
		try {
			database.execSQL("DELETE FROM "+TABLE_PROMOTION+" where RID=? and UID=?",new String[]{rid,uid});
			database.execSQL("DELETE FROM " + TABLE_NAME+" where RID=? and UID=?",new String[]{rid,uid});
			database.execSQL("DELETE FROM " + TABLE_PRESENT+" where RID=? and UID=?",new String[]{rid,uid});
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	/**
	 * 清空所有购物车已选商品信息
	 */
	public void clearAll(String rid,String uid) {
		// Same deletions as clear but on fresh writable handles; this method does not call close()
		// afterwards.
		try {
			getWritableDatabase().execSQL("DELETE FROM "+TABLE_PROMOTION+" where RID=? and UID=?",new String[]{rid,uid});
			getWritableDatabase().execSQL("DELETE FROM " + TABLE_NAME+" where RID=? and UID=?",new String[]{rid,uid});
			getWritableDatabase().execSQL("DELETE FROM " + TABLE_PRESENT+" where RID=? and UID=?",new String[]{rid,uid});
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	/**
	 * 获取购物车中商品数目
	 */
	public int getCartGoodsCount(String rid,String uid) {
		int coutNum = 0;
		// GROUP BY PROMOTION_ID, PRODUCT_ID yields one row per product within each promotion,
		// limited to STATE 1; the same product in group 0 and in promotion 5 counts as 2.
		String sql = "SELECT PRODUCT_ID FROM "+TABLE_NAME+" where RID=? and UID=? and state=1 GROUP BY PROMOTION_ID,PRODUCT_ID";
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase()
					.rawQuery(
							sql,
							new String[] { rid,uid});
			if (cursor.moveToFirst()) {
				// getCount is the number of grouped rows; moveToFirst fails only when there are
				// none, leaving 0.
				coutNum = cursor.getCount();
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			coutNum = 0;
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			close();
		}
		return coutNum;
	}	
	/**
	 * 保存数据
	 * @return
	 */
	public boolean allSave(HashMap<Long, CartPromotion> allData,String rid,String uid) {
		SQLiteDatabase database = null;
		try {
			database = getWritableDatabase();
			// clear runs before beginTransaction, so its deletions are not part of the transaction
			// and a later failure rolls back only the inserts.
			clear(database,rid,uid);
			Iterator<Map.Entry<Long, CartPromotion>> iter = allData
					.entrySet().iterator();
			database.beginTransaction();
			while (iter.hasNext()) {
				Map.Entry<Long, CartPromotion> entry = iter.next();
			    CartPromotion obj = entry.getValue();
				String sql = "";
				// Group 0 gets no header or gift rows; only its goods are written below.
				if( obj.getPromotionId()!=0){//购满赠商品
					List<PresentGoods> presentGoodsList  =obj.getPresentGoods();
					sql = "insert into "
							+ TABLE_PROMOTION + "(PROMOTION_ID,FULL_NUM,FREE_NUM,RID,UID,STATE) VALUES(?,?,?,?,?,?)";
					database.execSQL(sql,
							new String[] { String.valueOf(obj.getPromotionId()),
									String.valueOf(obj.getFullNum()),
									String.valueOf(obj.getFreeNum()),
									rid,uid,String.valueOf(obj.getState()) });
					if (presentGoodsList!=null && presentGoodsList.size()>0) {
						 sql = "insert into "
							+ TABLE_PRESENT+ "(PROMOTION_ID,PRESENT_ID,PRESENT_NUM,NAME,RID,UID,STATE) VALUES(?,?,?,?,?,?,?)";
						 for (int i = 0; i < presentGoodsList.size(); i++) {
							 PresentGoods mPresentGoods = presentGoodsList.get(i);
							 // Gifts with a quantity of 0 or less are not stored, so they are
							 // absent when the cart is reloaded.
							 if(mPresentGoods.getQuantity()>0){
								 database.execSQL(sql,new String[] { 
										String.valueOf(obj.getPromotionId()),String.valueOf(mPresentGoods.getPresentId())
										,String.valueOf(mPresentGoods.getQuantity()),mPresentGoods.getName()
										,rid,uid,String.valueOf(obj.getState()) });
							 }
						}
					}
				}
				 // The goods list must be non-null; each row takes its promotion ID from the goods
				 // item but RID and UID from the parameters.
				 List<CartGoods> goodsList = obj.getGoods();
				 for (int i=0; i<goodsList.size();i++) {
					CartGoods goods = goodsList.get(i);
					sql = "insert into "
						+ TABLE_NAME + "(PRODUCT_ID,PROMOTION_ID,RID,UID,QUANTITY,STATE,ORIG_PRICE,REAL_PRICE,TOTAL_PRICE,INTEGRAL,PROMOTION_INFO,NAME,UNIT_NAME) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
					database.execSQL(
							sql,
							new String[] { String.valueOf(goods.getProductId()),
									String.valueOf(goods.getPromotionId()),rid,uid,
									String.valueOf(goods.getQuantity()),
									String.valueOf(goods.getState()),
									goods.getOrigPrice(), goods.getRealPrice(),
									goods.getTotleAmount(),
									String.valueOf(goods.getIntegral()),
									goods.getRemark(),goods.getName(),goods.getUnitName() });
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// Returning from catch still runs finally, which ends the transaction without
			// committing the inserts.
			return false;
		} finally {
			database.endTransaction();
			close();
		}
		return true;
	}
	
	/**
	 * 获取促销方案列表
	 */
	public List<Long> getMotionList(String rid,String uid) {
		// Returns promotion IDs in the order the query yields them, an empty list when the user
		// has none, and null when the query fails.
		List<Long> listData=null;
		String sql = "SELECT PROMOTION_ID FROM "+TABLE_PROMOTION+" where RID=? and UID=?";
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(sql, new String[]{rid,uid});
			listData = new ArrayList<Long>();
			while (cursor.moveToNext()) { 
				listData.add(cursor.getLong(0));
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			listData = null;
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			close();
		}
		return listData;
	}
	/**
	 * 获取商品列表
	 */
	public List<Long> getGoodsList(String rid,String uid) {
		List<Long> listData=null;
		// DISTINCT folds a product that appears in several promotion groups into one ID; null is
		// returned on failure.
		String sql = "SELECT distinct PRODUCT_ID FROM "+TABLE_NAME+"  where RID=?  and UID=?";
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(sql, new String[]{rid,uid});
			listData = new ArrayList<Long>();
			while (cursor.moveToNext()) { 
				listData.add(cursor.getLong(0));
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			listData = null;
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			close();
		}
		return listData;
	}
	/**
	 * 获取所有促销方案及已选商品信息
	 */
	public LinkedHashMap<Long,CartPromotion> getNewCartGoods(String rid,String uid) {
		
		// Headers are read in ID order so the LinkedHashMap keeps insertion order; goods and gifts
		// are then attached to the entry with their promotion ID.
		String promotionSql = "SELECT PROMOTION_ID,FULL_NUM,FREE_NUM,RID,UID FROM "
				+ TABLE_PROMOTION + " where RID=? and UID=? order by ID asc";
		String goodsSql = "SELECT ID,PRODUCT_ID ,PROMOTION_ID,RID,UID,QUANTITY,NAME,ORIG_PRICE,REAL_PRICE,TOTAL_PRICE,INTEGRAL,PROMOTION_INFO,UNIT_NAME FROM "+TABLE_NAME+"  where RID=?  and UID=? order by PROMOTION_ID asc";
		String presentSql = "SELECT ID,PROMOTION_ID,PRESENT_ID,PRESENT_NUM,NAME FROM "+TABLE_PRESENT+" where RID=? and UID=? ORDER BY PROMOTION_ID,ID ASC";
		Cursor cursor = null;
		LinkedHashMap<Long,CartPromotion> resultData = new LinkedHashMap<Long, CartPromotion>();
		try {
			SQLiteDatabase database = getReadableDatabase();
			cursor = database.rawQuery(promotionSql, new String[]{rid,uid});
			while (cursor.moveToNext()) {
				CartPromotion mCartPro = new CartPromotion();
				mCartPro.setPromotionId(cursor.getLong(0));
				mCartPro.setFullNum(cursor.getInt(1));
				mCartPro.setFreeNum(cursor.getInt(2));
				mCartPro.setRid(cursor.getLong(3));
				mCartPro.setUid(cursor.getLong(4));
				mCartPro.setState(5);
				List<CartGoods> cartGoodsList = new  ArrayList<CartGoods>();
				mCartPro.setGoods(cartGoodsList);
				resultData.put(mCartPro.getPromotionId(), mCartPro);
			}
			cursor.close();
			// 普通商品归入促销编号为0的分组
			CartPromotion mCartPro = new CartPromotion();
			mCartPro.setPromotionId(0L);
			List<CartGoods> cartGoodsList = new  ArrayList<CartGoods>();
			mCartPro.setGoods(cartGoodsList);
			resultData.put(mCartPro.getPromotionId(), mCartPro);
			cursor = database.rawQuery(goodsSql, new String[]{rid,uid});
			while (cursor.moveToNext()) {
				CartGoods obj = new CartGoods();
				obj.setId(cursor.getLong(0));
				obj.setProductId(cursor.getLong(1));
				obj.setPromotionId(cursor.getLong(2));
				obj.setRid(cursor.getLong(3));
				obj.setUid(cursor.getLong(4));
				obj.setQuantity(cursor.getInt(5));
				obj.setName(cursor.getString(6));
				obj.setOrigPrice(cursor.getString(7));
				obj.setRealPrice(cursor.getString(8));
				obj.setTotleAmount(cursor.getString(9));
				obj.setIntegral(cursor.getInt(10));
				obj.setRemark(cursor.getString(11));
				// STATE is not selected, so every loaded item gets state 0 whatever was stored.
				obj.setState(0);
				obj.setUnitName(cursor.getString(12));
				// A row whose PROMOTION_ID has no header makes get return null; the
				// NullPointerException is caught below and the method returns the map built so
				// far.
				resultData.get(obj.getPromotionId()).getGoods().add(obj);
			}
			cursor.close();
			List<PresentGoods> presentGoods = new ArrayList<PresentGoods>();
			cursor = database.rawQuery(presentSql, new String[]{rid,uid});
			// Gift rows arrive sorted by PROMOTION_ID, so a change of ID closes the current batch.
			// Example: promotions 5, 5, 8: the two rows of 5 are attached when the 8 row arrives,
			// and the 8 batch is attached after the loop.
			Long promotionId = null; 
			while (cursor.moveToNext()) {
				PresentGoods mPresentGoods = new PresentGoods();
				mPresentGoods.setId(cursor.getLong(0));
				mPresentGoods.setPromotionId(cursor.getLong(1));
				mPresentGoods.setPresentId(cursor.getLong(2));
				mPresentGoods.setQuantity(cursor.getInt(3));
				mPresentGoods.setName(cursor.getString(4));
				if( promotionId == null ) promotionId = mPresentGoods.getPromotionId();
				if (promotionId.longValue() != mPresentGoods.getPromotionId().longValue()) {
					resultData.get(promotionId).setPresentGoods(presentGoods);
					promotionId = mPresentGoods.getPromotionId();
					presentGoods = new ArrayList<PresentGoods>();
					presentGoods.add(mPresentGoods);
				}else{
					presentGoods.add(mPresentGoods);
				}
			}
			// The last batch is never attached inside the loop, so it is assigned here when the
			// query returned at least one gift row.
			if( presentGoods!=null && presentGoods.size()>0 ){
				resultData.get(presentGoods.get(0).getPromotionId()).setPresentGoods(presentGoods);
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			close();
		}
		
		return resultData;
	}
	/**
	 * 获取某一促销方案购满
	 */
	public int getGoodsNumFromPromotionId(String rid,String uid,String promotionId) {
		int coutNum = 0;
		String sql = "SELECT sum(QUANTITY) FROM "+TABLE_NAME+"  where RID=?  and UID=? and PROMOTION_ID =? order by PROMOTION_ID asc";
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(sql, new String[]{rid,uid,promotionId});
			if (cursor.moveToFirst()) { 
				coutNum = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			coutNum = 0;
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			close();
		}
		return coutNum;
	}
}
