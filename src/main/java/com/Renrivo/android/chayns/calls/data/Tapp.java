/*
 * Holds a tapp's display and routing data (id, sort position, texts, colours, URLs, view flags)
 * plus the ids of the parent tapps it is a sub-tapp of. Most fields have only getters, so outside
 * the constructors only the icon text, the internal name and the parent list can change.
 */
package com.Renrivo.android.chayns.calls.data;

import java.util.ArrayList;

public class Tapp {
    public static final String INTERNAL_NAME = "SubTapp";

    private int tappID, sortId;
    private boolean isExclusiveView;
    private boolean replaceParent;
    private boolean boldText;
    private String color, callbackURL, name, colorText, url, iconText;
    /**
     * Created by both constructors and never reassigned, so it is never null. setParentTappID
     * keeps it free of duplicates.
     */
    private ArrayList<Integer> parentTappIDs;

    public Tapp(){
        parentTappIDs = new ArrayList<>();
    }

    /**
     * Sets only the icon text, URL and colour; ids stay 0, flags stay false and the other strings
     * stay null.
     */
    public Tapp(String _text, String _url, String _color){
        iconText = _text;
        color = _color;
        url = _url;
        parentTappIDs = new ArrayList<>();
    }

    /**
     * Scans the list and adds the id only when it is absent, so adding 5 to [3, 5] leaves [3, 5].
     * The == unboxes the stored Integer, so values compare numerically and not by reference.
     */
    public void setParentTappID(int _parentTappID){
        for(int i = 0; i < parentTappIDs.size(); i++){
            if(parentTappIDs.get(i) == _parentTappID){
                return;
            }
        }

        parentTappIDs.add(_parentTappID);
    }

    /**
     * Uses the same linear scan; it returns true only for an id that was added and not removed
     * since.
     */
    public boolean isMySubTapp(int _parentTappID){
        for(int i = 0; i < parentTappIDs.size(); i++){
            if(parentTappIDs.get(i) == _parentTappID){
                return true;
            }
        }

        return false;
    }

    /**
     * i is an int, so remove(i) drops the element at position i, not an element equal to i:
     * removing 5 from [3, 5] finds index 1 and deletes it. break stops after the first match,
     * which is the only one while setParentTappID prevents duplicates.
     */
    public void removeParentTappID(int _parentTappID){
        for(int i = 0; i < parentTappIDs.size(); i++){
            if(parentTappIDs.get(i) == _parentTappID){
                parentTappIDs.remove(i);
                break;
            }
        }
    }

    public String getIconText() {
        return iconText;
    }

    public void setIconText(String _iconText) {
        iconText = _iconText;
    }

    public String getColorText() {
        return colorText;
    }

    public String getColor() {
        return color;
    }

    public boolean isReplaceParent() {
        return replaceParent;
    }

    public boolean isBoldText() {
        return boldText;
    }

    public int getSortId() {
        return sortId;
    }

    public String getUrl() {
        return url;
    }

    public int getTappId(){ return tappID; }

    public String getInternalName() {
        return name;
    }

    public boolean isExclusiveView() {
        return isExclusiveView;
    }

    public void setInternalName(String internalName) {
        name = internalName;
    }

    public String getCallbackURL(){
        return callbackURL;
    }

    /**
     * Returns the live list, so edits made through it skip the duplicate check in setParentTappID.
     */
    public ArrayList<Integer> getParentTappIDs() {
        return parentTappIDs;
    }
}
