/*
 * Reads the region rows under one parent code from T_PROVINCE in the local database, opening a
 * readable handle for each query and closing both cursor and handle before returning.
 */
package calnoren.niustore.dao;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import calnoren.niustore.pojo.ProvinceBean;

public class ProvinceDao extends AbstractDao {

    private final String TABLE_NAME = "T_PROVINCE";
    private final String TAG = ProvinceDao.class.getName();

    public List<ProvinceBean> getProvinceList(Long parentCode, boolean isThirdLevel) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT CODE,NAME,PARENT_CODE");
        sb.append(" FROM " + TABLE_NAME + " where PARENT_CODE =?");
        // Only when isThirdLevel is set, child rows named '市辖区' are filtered out.
        if (isThirdLevel) {
            sb.append(" and name <> '市辖区'");
        }
        sb.append(" order by CODE asc");
        Cursor cursor = null;
        List<ProvinceBean> listData = null;
        try {
            // The code is bound as a string argument, so a null parentCode is bound as the text
            // "null".
            cursor = getReadableDatabase().rawQuery(sb.toString(), new String[]{String.valueOf(parentCode)});
            listData = new ArrayList<ProvinceBean>();
            while (cursor.moveToNext()) {
                ProvinceBean obj = new ProvinceBean();
                obj.setCode(cursor.getLong(0));
                obj.setName(cursor.getString(1));
                obj.setParentCode(cursor.getLong(2));
                listData.add(obj);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // Any failure returns null rather than a partial list; an empty list means the query
            // ran but found no rows.
            listData = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            close();
        }
        return listData;
    }
}
