/*
 * Builds the color palette info for a word or for a procedure from the matching database access
 * class. Each method first asks for the palette colors and returns null when there are none.
 * Otherwise it fills a ColorPallateInfo with the palette rows, sets the column count computed from
 * those colors, and sorts it.
 */
package com.calrivik.bartontiles.data.utils;

import com.calrivik.bartontiles.data.ColorPallateInfo;
import com.calrivik.bartontiles.data.PalleteData;
import com.calrivik.bartontiles.db.access.ProcedurePalleteAccess;
import com.calrivik.bartontiles.db.access.WordPalleteAccess;

import java.util.ArrayList;

public class ColorPalleteUtils {

    public static ColorPallateInfo getWordColorPalleteInfo(int word) {
        ColorPallateInfo info=new ColorPallateInfo();

        ArrayList<String> colors= WordPalleteAccess.getPalletColors(word);
        // Callers must handle null, because an id with no palette colors yields no info object at
        // all.
        if(colors.size()==0){
            info=null;
        }else{
            ArrayList<PalleteData> dataList=WordPalleteAccess.getWordPalletesData(word);
            info.addList(dataList);
            info.setMaxColsInData(WordPalleteAccess.getPalletColorColumns(word, colors, null));
            info.sort();
        }
        return info;
    }

    public static ColorPallateInfo getProcedureColorPalleteInfo(int procedure) {
        ColorPallateInfo info=new ColorPallateInfo();
        ArrayList<String> colors= ProcedurePalleteAccess.getPalletColors(procedure);
        if(colors.size()==0){
            info=null;
        }else{
            ArrayList<PalleteData> dataList =ProcedurePalleteAccess.getProcedurePalletesData(procedure);
            info.addList(dataList);
            info.setMaxColsInData(ProcedurePalleteAccess.getPalletColorColumns(procedure, colors));
            info.sort();
        }
        return info;
    }
}
