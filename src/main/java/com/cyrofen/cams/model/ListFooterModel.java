package com.cyrofen.cams.model;

public class ListFooterModel {
    public enum FooterState {
        Normal,     //正常状态,上拉会进入加载状态
        Loading,    //正在加载
        TheEnd,     //已经到底,不会再加载了
        NetWorkError,   //网络错误
        Empty   //数据为空
    }
}
