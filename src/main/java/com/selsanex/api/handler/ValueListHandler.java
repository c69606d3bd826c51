/*
 * Gathers matching elements' text from contentBuilder at each end tag.
 */
package com.selsanex.api.handler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/** Collects the text of every element named by valueTag */
public class ValueListHandler extends BaseContentHandler{
  
  public String valueTag;
  
  private List<String> values = new ArrayList<String>();
    
  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);
    
    // valueTag must be set before parsing, because equals is called on it at every end tag.
    if(valueTag.equals(localName)) {
      values.add(contentBuilder.toString());
    }
    
  }
    
  public void setValueTag(String valueTag) {
    this.valueTag = valueTag; 
  }
  
  public List<String> getValues() {
    // Copies then clears, so each call returns only the values gathered since the last call.
    List<String> retValues = new ArrayList<String>(values);
    
    values.clear();
    
    return retValues;
  }
  
}
