package com.jalvodex.chapp.control;

import android.widget.BaseAdapter;

/**
 * 기본 어댑터 클래스
 */
public abstract class JalvodexAdapter extends BaseAdapter {
}
