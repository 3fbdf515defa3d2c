package com.dorterel.pdfcad.bean;

public class VipSetBean {
    public static class DataBeanX {
        public DataBean data;
    }

    public static class DataBean {
        public int open_time;
    }
}
