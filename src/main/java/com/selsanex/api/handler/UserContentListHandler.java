/*
 * Builds a BCList of BCUserContent from a SAX stream whose root children may be any of six
 * user-content element kinds. Each root child is also forwarded to bcListHandler. When one of
 * those kinds starts at level 0, state switches and the start events of that element and its
 * descendants go to bcUserContentHandler, while only its descendants' end events and their text
 * do. When the element closes at level 1, bcUserContentHandler's current object is appended and
 * state is cleared, so one delegate serves every entry.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCList;
import com.selsanex.api.BCUserContent;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UserContentListHandler extends BaseContentHandler{

  private final static int STATE_USER_CONTENT = 1;
  
  private BCUserContentHandler bcUserContentHandler = new BCUserContentHandler();
  private BCListHandler<BCUserContent> bcListHandler = new BCListHandler<BCUserContent>();
  private int state;
  /**
   * Starts at -1 so that the root is at level 0 after its own startElement.
   */
  private int level = -1;
  
  @Override
  public void startDocument() throws SAXException {
    super.startDocument();
    bcListHandler.startDocument();
    bcUserContentHandler.startDocument();
  }
  
  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {    
    super.startElement(uri, localName, qName, attributes);
    
    if(level == 0) {
      bcListHandler.startElement(uri, localName, qName, attributes);
    }
    
    // Names outside this set at level 0 reach only bcListHandler, and their subtree is skipped for
    // content.
    if(("UserTextContent".equals(localName) || "UserContent".equals(localName) || "UserQuote".equals(localName) || "UserContAdvisory".equals(localName) ||
        "ContentAdvisory".equals(localName) || "UserVideoContent".equals(localName)) && level == 0) {
      state = STATE_USER_CONTENT;
    }

    if(state == STATE_USER_CONTENT) {
      bcUserContentHandler.startElement(uri, localName, qName, attributes);
    }
        
    level++;
  }
  
  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);
    
    if(level == 1) {
      bcListHandler.endElement(uri, localName, qName);
    }
    
    if(state == STATE_USER_CONTENT && level >= 2) {
      bcUserContentHandler.endElement(uri, localName, qName);
    }
    
    if(state == STATE_USER_CONTENT && level == 1) {
      bcListHandler.getBCList().addBcObject(bcUserContentHandler.getBCObject());
      state = 0;
    }
    
    level--;
  }
  
  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    super.characters(ch, start, length);
    
    if(level == 1) {
      bcListHandler.characters(ch, start, length);
    }
    
    if(state == STATE_USER_CONTENT && level >= 2) {
      bcUserContentHandler.characters(ch, start, length);
    }
    
  }
  
  public BCList<BCUserContent> getBCList() {
    return bcListHandler.getBCList();
  }
  
}
