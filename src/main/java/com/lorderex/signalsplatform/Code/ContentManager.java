/*
 * Turns XML text from the signals and market feeds into lists of SignalObject and MarketObject.
 * Both public parsers build a DOM through getDocumentFromStringXml, walk the root's child elements
 * whose names contain "items", and turn the elements inside them into objects. They keep only rows
 * whose required texts pass stringIsNotNull. Any exception during a walk, including a missing tag
 * or a null document, is logged to FirebaseCrash and yields an empty list rather than a partial
 * one.
 */
package com.lorderex.signalsplatform.Code;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.firebase.crash.FirebaseCrash;
import com.lorderex.signalsplatform.Code.Objects.MarketObject;
import com.lorderex.signalsplatform.Code.Objects.SignalObject;
import com.lorderex.signalsplatform.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ContentManager {

  /**
   * True for a non-empty string other than the literal text "null", so an element whose text is
   * "null" counts as absent, just like an empty one.
   */
  private static boolean stringIsNotNull(String str) {
    return !(str == null || str.isEmpty() || str.equals("null"));
  }

  /**
   * Reads a "yyyy-MM-dd HH:mm:ss" string as UTC and writes it back in the same pattern in the
   * device's default zone. For example, 12:30:00 becomes 15:30:00 in a UTC+3 zone, and the date
   * rolls over when the shift crosses midnight. On a parse failure the input is returned
   * unchanged.
   */
  private String convertTime(String date) {
    try {
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
      simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      Date dateTimeInUTC = simpleDateFormat.parse(date);
      TimeZone tz = TimeZone.getDefault();
      SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
      destFormat.setTimeZone(tz);
      return destFormat.format(dateTimeInUTC);
    } catch (Exception ex) {
      FirebaseCrash.logcat(Log.ERROR, "convertTime", ex.getMessage());
      FirebaseCrash.report(ex);
      return date;
    }
  }

  /**
   * Builds one SignalObject per "entry" element. When no context is passed, it falls back to
   * App.getContext() so that labels can still come from string resources.
   */
  public ArrayList<SignalObject> parseSignalsListByXml(String xml, Context context) {
    if (context == null) {
      context = App.getContext();
    }
    try {
      // A null Document from a parse failure makes the next line throw, and the outer catch turns
      // that into an empty list.
      Document doc = getDocumentFromStringXml(xml);
      Element root = doc.getDocumentElement();
      NodeList rootChildList = root.getChildNodes();

      ArrayList<SignalObject> signalList = new ArrayList<>();
      // Pairs containing "/" are held back here and appended after all the others, so the result
      // lists slashless pairs first, each group in document order.
      ArrayList<SignalObject> slashPairs = new ArrayList<>();

      if (rootChildList != null && rootChildList.getLength() > 0) {
        for (int i = 0; i < rootChildList.getLength(); i++) {
          if (rootChildList.item(i).getNodeType() == Node.ELEMENT_NODE) {
            Element el;
            el = (Element) rootChildList.item(i);
            if (el.getNodeName().contains("items")) {
              NodeList itemsChildList = el.getChildNodes();

              if (itemsChildList != null && itemsChildList.getLength() > 0) {
                for (int j = 0; j < itemsChildList.getLength(); j++) {
                  if (itemsChildList.item(j).getNodeType() == Node.ELEMENT_NODE) {
                    el = (Element) itemsChildList.item(j);
                    if (el.getNodeName().contains("entry")) {
                      SignalObject signalObj = new SignalObject();
                      // getElementsByTagName searches all descendants, and item(0) takes the first
                      // match. When a tag is missing, item(0) is null and this call throws, so the
                      // outer catch discards the whole list, not just this entry.
                      signalObj.ma10 = el.getElementsByTagName("ma10").item(0).getTextContent();
                      signalObj.ma20 = el.getElementsByTagName("ma20").item(0).getTextContent();
                      signalObj.ma50 = el.getElementsByTagName("ma50").item(0).getTextContent();
                      signalObj.ma100 = el.getElementsByTagName("ma100").item(0).getTextContent();
                      signalObj.macd = el.getElementsByTagName("macd").item(0).getTextContent();
                      signalObj.bbands = el.getElementsByTagName("bbands").item(0).getTextContent();
                      signalObj.ichimoku = el.getElementsByTagName("ichimoku").item(0).getTextContent();
                      signalObj.stochastic = el.getElementsByTagName("stochastic").item(0).getTextContent();
                      signalObj.williams = el.getElementsByTagName("williams").item(0).getTextContent();
                      signalObj.zigzag = el.getElementsByTagName("zigzag").item(0).getTextContent();
                      String recommendation = el.getElementsByTagName("recommendation").item(0).getTextContent();
                      String date = el.getElementsByTagName("date").item(0).getTextContent();
                      // Converted before the checks and before the clock part is cut out, so both
                      // see the device-zone time; a date that fails to parse passes through as it
                      // came.
                      date = convertTime(date);
                      signalObj.pair = el.getElementsByTagName("pair_").item(0).getTextContent();
                      // Any pair that merely contains "USD/RUR" is cut down to exactly that text.
                      // RUB is renamed RUR once on each side, so "EUR/RUB" becomes "EUR/RUR" and
                      // "RUB/USD" becomes "RUR/USD".
                      if (signalObj.pair.contains("USD/RUR")) {
                        signalObj.pair = "USD/RUR";
                      }
                      if (signalObj.pair.contains("RUB")) {
                        signalObj.pair = signalObj.pair.replaceFirst("RUB/", "RUR/");
                        signalObj.pair = signalObj.pair.replaceFirst("/RUB", "/RUR");
                      }
                      signalObj.timeFrame = el.getElementsByTagName("group_name").item(0).getTextContent();
                      // An entry is kept only when all fourteen texts are present and not "null";
                      // otherwise it is dropped without a report and parsing moves to the next
                      // element.
                      if (stringIsNotNull(signalObj.ma10) && stringIsNotNull(signalObj.ma20) && stringIsNotNull(signalObj.ma50) && stringIsNotNull(signalObj.ma100) && stringIsNotNull(signalObj.macd) && stringIsNotNull(signalObj.bbands) && stringIsNotNull(signalObj.ichimoku) && stringIsNotNull(signalObj.stochastic) && stringIsNotNull(signalObj.williams) && stringIsNotNull(signalObj.zigzag) && stringIsNotNull(date) && stringIsNotNull(signalObj.pair) && stringIsNotNull(signalObj.timeFrame) && stringIsNotNull(recommendation)) {
                        // recColor codes the direction: 1 for buy variants, 0 for sell variants,
                        // and 2 for neutral or unrecognised values.
                        if (context != null) {
                          // "active-buy" must be tested before "buy", and "active-sell" before
                          // "sell", because the shorter words are substrings of the longer ones. A
                          // match counts anywhere in the value, its start included.
                          if (recommendation.indexOf("active-buy") >= 0) {
                            signalObj.translatedRecommendation = context.getString(R.string.signal_action_active_buy);
                            signalObj.pairAction = context.getString(R.string.pair_action_buy);
                            signalObj.recColor = 1;
                          } else if (recommendation.indexOf("buy") >= 0) {
                            signalObj.translatedRecommendation = context.getString(R.string.signal_action_buy);
                            signalObj.pairAction = context.getString(R.string.pair_action_buy);
                            signalObj.recColor = 1;
                          } else if (recommendation.indexOf("active-sell") >= 0) {
                            signalObj.translatedRecommendation = context.getString(R.string.signal_action_active_sell);
                            signalObj.pairAction = context.getString(R.string.pair_action_sell);
                            signalObj.recColor = 0;
                          } else if (recommendation.indexOf("sell") >= 0) {
                            signalObj.translatedRecommendation = context.getString(R.string.signal_action_sell);
                            signalObj.pairAction = context.getString(R.string.pair_action_sell);
                            signalObj.recColor = 0;
                          } else if (recommendation.indexOf("neutral") >= 0) {
                            signalObj.translatedRecommendation = context.getString(R.string.signal_action_neutral);
                            signalObj.pairAction = context.getString(R.string.pair_action_neutral);
                            signalObj.recColor = 2;
                          } else {
                            // translatedRecommendation is the literal "error" here, not a string
                            // resource, in both branches.
                            signalObj.translatedRecommendation = "error";
                            signalObj.pairAction = context.getString(R.string.pair_action_error);
                            signalObj.recColor = 2;
                          }
                        } else {
                          // Reached only when both the argument and App.getContext() were null. It
                          // reports once for every kept entry and uses fixed English labels, with
                          // the same matching order and colour codes as above.
                          FirebaseCrash.logcat(Log.ERROR, "err", "ContentManager context=null");
                          FirebaseCrash.report(new Throwable("ContentManager context=null"));
                          if (recommendation.indexOf("active-buy") >= 0) {
                            signalObj.translatedRecommendation = "Active BUY";
                            signalObj.pairAction = "BUY";
                            signalObj.recColor = 1;
                          } else if (recommendation.indexOf("buy") >= 0) {
                            signalObj.translatedRecommendation = "Buy";
                            signalObj.pairAction = "BUY";
                            signalObj.recColor = 1;
                          } else if (recommendation.indexOf("active-sell") >= 0) {
                            signalObj.translatedRecommendation = "Active SELL";
                            signalObj.pairAction = "SELL";
                            signalObj.recColor = 0;
                          } else if (recommendation.indexOf("sell") >= 0) {
                            signalObj.translatedRecommendation = "Sell";
                            signalObj.pairAction = "SELL";
                            signalObj.recColor = 0;
                          } else if (recommendation.indexOf("neutral") >= 0) {
                            signalObj.translatedRecommendation = "WAIT";
                            signalObj.pairAction = "Wait";
                            signalObj.recColor = 2;
                          } else {
                            signalObj.translatedRecommendation = "error";
                            signalObj.pairAction = "error";
                            signalObj.recColor = 2;
                          }
                        }
                        try {
                          // Takes the five characters after the first space, which is the "HH:mm"
                          // part: a converted time ending in " 15:30:00" gives "15:30". With no
                          // space, indexOf is -1 and the first five characters are taken. A string
                          // too short to cut throws and gets "61:61", a value no real clock shows.
                          signalObj.time = date.substring(date.indexOf(" ") + 1, date.indexOf(" ") + 6);
                        } catch (Exception timeException) {
                          FirebaseCrash.logcat(Log.ERROR, "timeSubstring", timeException.getMessage());
                          FirebaseCrash.report(timeException);
                          signalObj.time = "61:61";
                        }
                        if (signalObj.pair.contains("/")) {
                          slashPairs.add(signalObj);
                        } else {
                          signalList.add(signalObj);
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      signalList.addAll(slashPairs);
      return signalList;
    } catch (Exception ex) {
      FirebaseCrash.logcat(Log.ERROR, "parseSignals", ex.getMessage());
      FirebaseCrash.report(ex);
    }
    // Reached only after the catch above has reported an exception.
    return new ArrayList<>();
  }

  /**
   * Unlike the signal parser, every element child of an "items" element becomes a row, with no
   * name filter. Its tag name is the pair, and its "sell" and "buy" children are read as ints.
   */
  public ArrayList<MarketObject> parseMarketByXml(String xml) {
    try {
      Document doc = getDocumentFromStringXml(xml);
      Element root = doc.getDocumentElement();
      NodeList rootChildList = root.getChildNodes();

      ArrayList<MarketObject> MarketList = new ArrayList<>();
      if (rootChildList != null && rootChildList.getLength() > 0) {
        for (int i = 0; i < rootChildList.getLength(); i++) {
          if (rootChildList.item(i).getNodeType() == Node.ELEMENT_NODE) {
            Element el;
            el = (Element) rootChildList.item(i);
            if (el.getNodeName().contains("items")) {
              NodeList itemsChildList = el.getChildNodes();

              if (itemsChildList != null && itemsChildList.getLength() > 0) {
                for (int j = 0; j < itemsChildList.getLength(); j++) {
                  if (itemsChildList.item(j).getNodeType() == Node.ELEMENT_NODE) {
                    el = (Element) itemsChildList.item(j);
                    MarketObject marketObj = new MarketObject();
                    // The pair is the element's own tag name, so it is never empty;
                    // stringIsNotNull can only reject a tag literally named "null".
                    marketObj.pair = el.getTagName();
                    String sellStr = el.getElementsByTagName("sell").item(0).getTextContent();
                    String buyStr = el.getElementsByTagName("buy").item(0).getTextContent();
                    if (stringIsNotNull(marketObj.pair) && stringIsNotNull(buyStr) && stringIsNotNull(sellStr)) {
                      // Integer.parseInt accepts only whole numbers, so a value such as "1.5"
                      // throws and the whole market list falls back to empty.
                      marketObj.buy = Integer.parseInt(buyStr);
                      marketObj.sell = Integer.parseInt(sellStr);
                      MarketList.add(marketObj);
                    }
                  }
                }
              }
            }
          }
        }
      }
      return MarketList;
    } catch (Exception e) {
      FirebaseCrash.logcat(Log.ERROR, "parseMarket", e.getMessage());
      FirebaseCrash.report(e);
    }
    return new ArrayList<>();
  }

  @Nullable
  private Document getDocumentFromStringXml(String XmlStr) {
    DocumentBuilder builder;
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    try {
      // Refuse DOCTYPE declarations so that no external entities are resolved
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    } catch (ParserConfigurationException ignored) {
      // Parser does not support this feature
    }
    try {
      builder = factory.newDocumentBuilder();
      return builder.parse(new ByteArrayInputStream(XmlStr.getBytes("UTF-8")));
    } catch (ParserConfigurationException e) {
      FirebaseCrash.logcat(Log.ERROR, "ParserConfigurationException", e.getMessage());
      FirebaseCrash.report(e);
    } catch (SAXException e) {
      FirebaseCrash.logcat(Log.ERROR, "SAXException", e.getMessage());
      FirebaseCrash.report(e);
    } catch (IOException e) {
      FirebaseCrash.logcat(Log.ERROR, "IOException", e.getMessage());
      FirebaseCrash.report(e);
    }
    return null;
  }
}
