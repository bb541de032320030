/*
 * Turns a report list response into ReportModel objects, each holding the InformantModel entries
 * that filed that report. Entries are read only when rs is 1, and paging data is attached to the
 * first model only. Callers receive null on any parse error, and an empty list when rs is not 1 or
 * the list is empty. Otherwise they get one model per entry, in response order.
 */
package com.brasanix.forum.android.service.impl.helper;

import com.brasanix.forum.android.constant.ReportConstant;
import com.brasanix.forum.android.model.InformantModel;
import com.brasanix.forum.android.model.ReportModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportServiceImplHelper extends BaseJsonHelper implements ReportConstant{
    
    /**
     * 映射获取举报的Model
     * @param jsonString
     */
    public static List<ReportModel> getReportTopicList(String jsonString){
        
        List<ReportModel> modelList = null;
        
        try {
            // The list is created inside the try, so the catch can replace it with null and the
            // caller sees null rather than partial results.
            modelList = new ArrayList<ReportModel>();
            JSONObject rootJsonObject = new JSONObject(jsonString);
            // Any rs other than 1 leaves the list empty without an exception, so the method
            // returns an empty list, not null, for a rejected request.
            if(rootJsonObject.optInt("rs")==1)
            {
                // A missing list array makes length() throw, which ends in null.
                JSONArray reportModelArray = rootJsonObject.optJSONArray("list");
                
                for(int i=0,len=reportModelArray.length();i<len;i++)
                {
                    ReportModel model = new ReportModel();
                    
                    JSONObject reportModelJsonObject = reportModelArray.optJSONObject(i);
                    
                    // The report text comes from content_abbr. Each scalar uses opt*, so missing
                    // keys fall back to defaults instead of failing.
                    model.setContent(reportModelJsonObject.optString("content_abbr"));
                    model.setCount(reportModelJsonObject.optInt("count"));
                    model.setProcessed(reportModelJsonObject.optInt("is_processed"));
                    model.setNickName(reportModelJsonObject.optString("nickname"));
                    model.setPostId(reportModelJsonObject.optLong("post_id"));
                    model.setReportId(reportModelJsonObject.optInt("report_id"));
                    model.setReprtTime(reportModelJsonObject.optLong("report_time"));
                    model.setStatus(reportModelJsonObject.optInt("status"));
                    model.setGender(reportModelJsonObject.optInt("gender"));
                    model.setTitle(reportModelJsonObject.optString("title"));
                    model.setType(reportModelJsonObject.optInt("type"));
                    model.setBoardName(reportModelJsonObject.optString("board_name"));
                    model.setUserId(reportModelJsonObject.optLong("user_id"));
                    model.setTopicId(reportModelJsonObject.optLong("topic_id"));
                    
                    List<InformantModel> informantList = new ArrayList<InformantModel>();
                    
                    JSONArray informantModelArray = reportModelJsonObject.optJSONArray("informants");
                    
                    // A report without an informants array, or a non-object informant, makes the
                    // loop throw, and the whole method returns null.
                    for(int j=0,len2=informantModelArray.length();j<len2;j++)
                    {
                        InformantModel informantModel = new InformantModel();
                        
                        JSONObject informantModelJsonObject = informantModelArray.optJSONObject(j);
                        informantModel.setNickName(informantModelJsonObject.optString("nickname"));
                        informantModel.setReason(informantModelJsonObject.optString("reason"));
                        informantModel.setReportTime(informantModelJsonObject.optLong("report_time"));
                        informantModel.setUserId(informantModelJsonObject.optLong("user_id"));
                        informantList.add(informantModel);
                    }
                    
                    model.setInformantList(informantList);
                    
                    modelList.add(model);
                }
                
            }
            
          //最后在第一项上添加rs、has_next和total_num
            if(modelList.size()>0){
                // Entries exist only when rs was 1, so the rs copied here is always 1.
                ReportModel reportModel = modelList.get(0);
                reportModel.setRs(rootJsonObject.optInt("rs"));
                reportModel.setHasNext(rootJsonObject.optInt("has_next"));
                reportModel.setTotalNum(rootJsonObject.optInt("total_num"));
                modelList.set(0, reportModel);
            }
        } catch (Exception e) {
            modelList=null;
            e.printStackTrace();
        }
        
        return modelList;
        
    }
}
