/*
 * Fetches the goods category list from the server, turns the JSON array into Catalog objects with
 * nested Brand lists, and posts the list to the caller's Handler. A network check runs before the
 * request. The HTTP callback then either parses retData or forwards the server's info as a
 * failure. The service is a singleton that keeps the Context from its first getInstance call. Its
 * result codes 1 to 4 are its own, separate from the 98 to 156 range in the base class.
 */
package calnoren.niustore.service;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import calnoren.niustore.R;
import calnoren.niustore.base.MyApplication;
import calnoren.niustore.commons.JsonUtils;
import calnoren.niustore.commons.ResultRsp;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.commons.okhttp.AbstractResult;
import calnoren.niustore.commons.okhttp.HttpUtils;

/**
 * 商品类别
 */
public class CatalogsService extends BaseService {
    /**
     * Only the context from the first call is kept; contexts passed to later getInstance calls are
     * ignored.
     */
    private static CatalogsService mInstance;

    /**
     * Held for the singleton's lifetime, while the request code itself uses
     * MyApplication.getContext().
     */
    Context context;

    public static final int RESP_GETALLCATALOGS_FAILD = 1;// 获取商品类别失败
    public static final int RESP_GETALLCATALOGS_OK = 2;// 获取商品类别成功
    public static final int RESP_GETALLBRAND_OK = 3;// 获取品牌成功
    public static final int RESP_GETALLBRAND_FAILD = 4;// 获取品牌失败

    private CatalogsService(Context context) {
        this.context = context;
    }

    /**
     * 单例
     */
    public static CatalogsService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CatalogsService(context);
        }
        return mInstance;
    }

    /**
     * On success posts RESP_GETALLCATALOGS_OK with a List<Catalog> as obj. A server failure posts
     * RESP_GETALLCATALOGS_FAILD with the server info, a failed request with a localized message.
     * With no network it posts
     * RESP_GETALLCATALOGS_FAILD with a localized message and sends no request.
     */
    public void getGoodsType(Map<String, String> params,
                             HashMap<String, JSONArray> paramsOther, Handler myHandler) {
        // Without a network, the failure is posted immediately and no request is made.
        if (!Utils.checkNetWork(MyApplication.getContext())) {
            sendMessage(myHandler, RESP_GETALLCATALOGS_FAILD,
                    MyApplication.getContext().getString(R.string.msg_net_iserr), null);
            return;
        }
        // The key "pids" is passed as the exclude list only when extra array parameters are given;
        // otherwise exclude stays null alongside them.
        String[] exclude = null;
        if (paramsOther != null && paramsOther.size() > 0) {
            exclude = new String[]{"pids"};
        }
        HttpUtils.post(HttpUtils.ACTION.GETGOODSTYPE, params,
                new AbstractResult(MyApplication.getContext()) {

                    @Override
                    public void onBefore(Request request) {
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        e.printStackTrace();
                        CatalogsService.this.sendMessage(myHandler, RESP_GETALLCATALOGS_FAILD,
                                MyApplication.getContext().getString(R.string.msg_request_iserr), null);
                    }

                    @Override
                    public void onResponse(ResultRsp resp) {
                        // retData is cast to JSONArray; if the cast or the parse throws, the
                        // exception is only printed and no message reaches the handler.
                        if (resp.isResult() && resp.getRetData() != null) {
                            try {
                                List<Catalog> catalogs = parseGetGoodsType((JSONArray) resp
                                        .getRetData());
                                CatalogsService.this.sendMessage(myHandler, RESP_GETALLCATALOGS_OK, null, catalogs);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Covers both a false result and a missing retData, and forwards the
                            // server's info text.
                            CatalogsService.this.sendMessage(myHandler, RESP_GETALLCATALOGS_FAILD, resp
                                    .getInfo(), null);
                        }
                    }

                    @Override
                    public void onAfter() {
                    }
                }, exclude, paramsOther);
    }

    /**
     * Reads pid, typeChain, id and text from each element, defaulting to -1 or "" when a field is
     * absent. A brand list is attached only when the element has a "brand" property, so brands can
     * be null. An exception stops the loop and returns the catalogs parsed so far. Example:
     * [{"id":3,"text":"Tea"}] yields one Catalog with id 3, pid -1, typeChain "" and null brands.
     */
    private List<Catalog> parseGetGoodsType(
            JSONArray retData) {
        List<Catalog> ret = new ArrayList<Catalog>();
        try {
            for (int i = 0; i < retData.length(); i++) {
                JSONObject each = (JSONObject) retData.get(i);
                Long pid = JsonUtils.getLong(each, "pid", -1L);
                String typeChain = JsonUtils.getString(each, "typeChain", "");

                Long id = JsonUtils.getLong(each, "id", -1L);
                String text = JsonUtils.getString(each, "text", "");
                Catalog catalog = new Catalog();
                catalog.setPid(pid);
                catalog.setTypeChain(typeChain);
                catalog.setId(id);
                catalog.setText(text);
                if (JsonUtils.hasProperty(each, "brand")) {
                    JSONArray brand = each.getJSONArray("brand");
                    List<Brand> brands = parseBrand(brand);
                    catalog.setBrands(brands);
                }
                ret.add(catalog);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Each element becomes a Brand with id defaulting to -1 and name to ""; a bad element ends the
     * loop and returns the brands already collected.
     */
    private List<Brand> parseBrand(JSONArray brands) {
        List<Brand> ret = new ArrayList<Brand>();
        try {
            for (int i = 0; i < brands.length(); i++) {
                JSONObject each = (JSONObject) brands.get(i);
                Long brand_id = JsonUtils.getLong(each, "id", -1L);
                String brand_name = JsonUtils.getString(each, "name", "");
                Brand brand = new Brand();
                brand.setId(brand_id);
                brand.setName(brand_name);
                ret.add(brand);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Catalog is a non-static inner class, so it needs an enclosing service instance; this factory
     * lets outside code create one.
     */
    public Catalog createCatalog() {
        return new Catalog();
    }

    /**
     * A category node from the server; pid and id default to -1 when the JSON lacks them.
     */
    public class Catalog {

        private Long pid;
        private String typeChain;
        private Long id;
        private String text;
        private List<Brand> brands;

        public Long getPid() {
            return pid;
        }

        public void setPid(Long pid) {
            this.pid = pid;
        }

        public String getTypeChain() {
            return typeChain;
        }

        public void setTypeChain(String typeChain) {
            this.typeChain = typeChain;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public List<Brand> getBrands() {
            return brands;
        }

        public void setBrands(List<Brand> brands) {
            this.brands = brands;
        }

    }

    /**
     * A brand under a category; id defaults to -1 and name to "" when absent.
     */
    public class Brand {
        private Long id;
        private String name;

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

    private Gson gson = new Gson();
}
