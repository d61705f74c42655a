/*
 * Fetches the market and signals feeds with HTTPS GET requests and wraps each result in a
 * GetUrlDataObject. getContent makes up to three attempts and stops at the first HTTP 200
 * response. GetUrlDataContentObjectByUrl turns any exception escaping it into a failure object
 * with condition false, code 0 and empty data.
 */
package com.lorderex.signalsplatform.Code;

import com.lorderex.signalsplatform.Code.Objects.GetUrlDataObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpManager {

    public GetUrlDataObject getMarket() {
        return GetUrlDataContentObjectByUrl("https://api.clawshorns.com/market?token=YOUR_API_TOKEN");
    }

    public GetUrlDataObject getSignalsHtml() {
        // Asks for XML output carrying the fields that ContentManager's signal parser reads, up to
        // 4000 rows per page.
        return GetUrlDataContentObjectByUrl("https://api.clawshorns.com/signals?token=YOUR_API_TOKEN&out_type=xml&fields=ma10,ma20,ma50,ma100,%20macd,bbands,ichimoku,stochastic,williams,zigzag,pair,pair_,group_name,date,recommendation&per_page=4000&signals=all");
    }

    private GetUrlDataObject GetUrlDataContentObjectByUrl(String urlString) {
        GetUrlDataObject tempDataObj;
        try {
            tempDataObj = getContent(urlString);
        } catch (Exception e) {
            tempDataObj = new GetUrlDataObject();
            tempDataObj.condition = false;
            tempDataObj.message = "";
            tempDataObj.code = 0;
            tempDataObj.data = "";
        }
        return tempDataObj;
    }

    private GetUrlDataObject getContent(String urlString) throws Exception {
        GetUrlDataObject GetUrlDataObj = new GetUrlDataObject();
        GetUrlDataObj.condition = false;
        GetUrlDataObj.message = "";
        GetUrlDataObj.code = 0;
        GetUrlDataObj.data = "";
        Integer tryCounter = 1;
        Integer maxTryCounter = 3;
        // Any code other than 200 leads to another attempt, even a 2xx code whose body was read.
        // For example, 500, 500, 200 succeeds on the third try, while three failures leave
        // condition false and code 0.
        while (tryCounter <= maxTryCounter && GetUrlDataObj.code != HttpsURLConnection.HTTP_OK) {
            System.out.println("Connect try #" + tryCounter);
            URL url = new URL(urlString);
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.71 Safari/537.36");
            con.setRequestProperty("Cookie", "");
            try {
                GetUrlDataObj.code = con.getResponseCode();
                System.out.println("Response code: " + GetUrlDataObj.code);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                // readLine strips line breaks, so the lines are joined with nothing between them.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                GetUrlDataObj.condition = true;
                GetUrlDataObj.data = response.toString();
                GetUrlDataObj.message = "";
            } catch (Exception ex) {
                // An error status makes getInputStream throw, so the message comes from that
                // exception and the code is reset to 0 even though a status was received.
                GetUrlDataObj.message = ex.getMessage();
                GetUrlDataObj.condition = false;
                GetUrlDataObj.code = 0;
                GetUrlDataObj.data = "";
            }
            tryCounter++;
        }
        return GetUrlDataObj;
    }
}
