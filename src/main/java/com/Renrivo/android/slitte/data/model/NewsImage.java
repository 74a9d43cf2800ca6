/*
 * Serializable record of one news image: width, height and URL are fixed by the constructor
 * through private setters, while a loaded flag can be toggled afterwards.
 */
package com.Renrivo.android.slitte.data.model;

import java.io.Serializable;

public class NewsImage implements Serializable {

	private int m_width = 0;
	private int m_height = 0;
	private String m_url = null;
    /**
     * Starts false and changes only through setIsLoaded; it is serialized along with the
     * dimensions and URL.
     */
    private boolean m_loaded=false;

    public  NewsImage(int _width, int _height, String _url){
        setWidth(_width);
        setHeight(_height);
        setURL(_url);
    }
    public void setIsLoaded(boolean _value){
        m_loaded=_value;
    }
    public boolean IsLoaded(){
        return m_loaded;
    }

    private void setWidth(int _width){
        m_width=_width;
    }
    private void setHeight(int _height){
        m_height=_height;
    }
    private void setURL(String _url){
        m_url=_url;
    }

    public  String getURL(){
        return m_url;
    }
    public int getWidth(){
        return m_width;
    }
    public int getHeight(){
        return m_height;
    }
}
