/*
 * Turns one model's data map into a list of spectrum points. Entries keyed "0", "1", "2" and so on
 * are read in order until the first missing index; each value is cut to one decimal place, moved
 * out of the map and added to items. Small data sets also get a name and a frequency per point.
 */
package com.ralvivan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SpectrumData extends BaseDataList{// 频谱图数据
    public SpectrumData(List<Map<String, Object>> datas) {
        super(datas);
        if (this.items==null) {
            items=new ArrayList<>();
        }
    }
    /**
     * Returns "" for a missing key and "NULL" when no model is loaded; load relies on "" to stop
     * its loop.
     */
    public Object getValue(String key){
        if (currentData!=null) {
            if(currentData.containsKey(key)){
                return currentData.get(key);
            }else {
                return "";
            }
        }else {
            return "NULL";
        }
    }

    @Override
    public  boolean load(String modelKey,List<String> keyListOrder){
        this.currentData=this.getModelData(modelKey,keyListOrder);
        this.items.clear();
        Map<String, Object> item = new HashMap<>();
        String cur_index = 0 + "";
        // Maps with more than 6000 entries give items holding only Value; smaller ones also get
        // name and Frequnce.
        if(this.currentData.size()>6000){
            int s=0;
            // cur_index always equals the next key, so the loop stops at the first gap in the
            // numbering, and entries after a gap are left alone.
            while (!"".equals(this.getValue(cur_index))) {
                Map<String, Object> item2 = new HashMap<>();
                String key = s + "";
                String freValue = (String) this.getValue(key);
                // Cuts rather than rounds: "12.345" has its dot at 2, so substring(0, min(6, 4))
                // gives "12.3". Values under 4 characters, such as "1.5", stay unchanged.
                if (freValue.length() >= 4 && freValue.indexOf(".") >= 0) {
                    freValue = String.valueOf(freValue).substring(0, Math.min(freValue.length(), String.valueOf(freValue).indexOf(".") + 2));
                }
                item2.put("Value", freValue);
                // Removing each consumed key leaves only non-index entries in currentData after
                // the loop.
                this.currentData.remove(key);
                s++;
                cur_index = s + "";
                this.items.add(item2);
            }
        }else{
            int s=0;
            while (!"".equals(this.getValue(cur_index))) {
                Map<String, Object> item2 = new HashMap<>();
                String key = s + "";
                item2.put("name", s + "");
                // Frequency is the index times 4.3125: index 2 gives 8.625, printed as "8.6";
                // index 10 gives 43.125, printed as "43.1".
                item2.put("Frequnce", String.format(Locale.ENGLISH,"%.1f", s * 4.3125f));
                String freValue = (String) this.getValue(key);
                if (freValue.length() >= 4 && freValue.indexOf(".") >= 0) {
                    freValue = String.valueOf(freValue).substring(0, Math.min(freValue.length(), String.valueOf(freValue).indexOf(".") + 2));
                }

                item2.put("Value", freValue);

                this.currentData.remove(key);
                s++;
                cur_index = s + "";
                this.items.add(item2);
            }

        }

        // true only when at least one point was read.
        if (items.size()>0){
            return true;
        }else {
            return false;
        }
    }
}
