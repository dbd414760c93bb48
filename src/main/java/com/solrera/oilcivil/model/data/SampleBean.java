package com.solrera.oilcivil.model.data;

import java.util.List;

/**
 * The oil sample list as the server sends it: code 1 is success, obj holds the brands.
 */
public class SampleBean {

    /**
     * 0 if missing, which counts as failure.
     */
    private int code;
    private String msg;
    private ObjBean obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean {
        /**
         * Gson leaves this null when the reply has no brands; check before iterating.
         */
        private List<BrandsBean> brands;

        public List<BrandsBean> getBrands() {
            return brands;
        }

        public static class BrandsBean {
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}
