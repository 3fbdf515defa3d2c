package com.dorterel.pdfcad.bean;

import java.util.List;

public class ChannelBean {
    public int status;
    public List<DataBean> data;

    public static class DataBean {
        public int status;
        public int statusNum;
    }
}
