/*
 * Persists login state, user identity and the list of previously used accounts in the app's
 * default SharedPreferences. All of it goes through one editor created in the constructor, and
 * each save commits synchronously. Getters return a default when a key has never been saved.
 * saveValue and getValue use a separate private store named "data". The account list is kept as
 * one XML string: saveLoginUsers serializes it, readLoginUsers parses it back, and addLoginUser
 * and removeLoginUser read, change and rewrite the whole list keyed by phone.
 */
package com.melvivik.mpzhy.unit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Xml;

import com.melvivik.mpzhy.net.entity.LoginUserObject;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class Settings {
    /**
     * Kept so that saveValue and getValue can open the separate "data" store.
     */
    private Context context;
    /**
     * The store and its single editor are public, and every save here commits that shared editor,
     * so any pending edits other code made through it are committed too.
     */
    public SharedPreferences sp;
	public SharedPreferences.Editor editor;   
	
    public Settings(Context cx){
    	
		context = cx;  
		sp = PreferenceManager.getDefaultSharedPreferences(context);  // 以一个 Settings 存储所有应用程序设置
		editor = sp.edit();
    }
    
    public void savaFirst(boolean ifFirst){
 	   editor.putBoolean("first", ifFirst);
 	   editor.commit();
    }
    
    /**
     * Reads true until savaFirst(false) has been stored, so a fresh install counts as the first
     * run.
     */
    public boolean getFirst(){
 	   return sp.getBoolean("first", true);
    }
    
    public void saveHeadImage(String imageUrl) {
  	   editor.putString("head", imageUrl);
  	   editor.commit();
     }
     
     public String getHeadImage(){
  	   return sp.getString("head", null);
     }
    
    public void savaIfRemember(boolean ifRemember){
 	   editor.putBoolean("ifRemember", ifRemember);
 	   editor.commit();
    }
    
    /**
     * Defaults to true when never saved.
     */
    public boolean getIfRemember(){
 	   return sp.getBoolean("ifRemember", true);
    }
    
    public void saveIfLogin(boolean ifLogin){
  	   editor.putBoolean("ifLogin", ifLogin);
  	   editor.commit();
     }
     
     /**
      * Reads key "ifLogin", defaulting to false.
      */
     public boolean getIsLogin(){
  	   return sp.getBoolean("ifLogin", false);
     }
     
     public void saveUserName(String userName){
     	 editor.putString("username", userName);
   	     editor.commit();
     }
      
     public String getUserName(){
     	 return sp.getString("username", null);
      }
     
     
     public void saveUserPass(String userPass){
      	 // 密码不以明文保存（登录状态由accesstoken保持），并清除以前保存的明文
      	 editor.remove("password");
    	 editor.commit();
      }
      
      /**
       * Because saveUserPass only removes this key, this returns null after any call to
       * saveUserPass.
       */
      public String getUserPass(){
    	  return sp.getString("password", null);    	  
       }  
 
       public void saveName(String name){
        	 editor.putString("name", name);
      	 editor.commit();
        }
        
        public String getName(){
      	  return sp.getString("name", null);    	  
         }
     
    
        public String getGUId() {
        	/*
        	 * 剔除"-": 保存时即时删除, 获取时统一转化, 防止旧值存在
        	 */
        	String strGUID = sp.getString("guid", null);
        	// Null and empty values are returned as stored, without normalising.
        	if (strGUID != null && strGUID.length() > 0) {
        		strGUID = strGUID.toUpperCase().replace("-", "");
        	}
        	
        	return strGUID;
    	}
    	
    public void saveGUID(String guid) {
    	// guid must be non-null. It is normalised here as well as in getGUId, so "ab-cd" is stored
    	// as "ABCD".
    	String temp = guid.toUpperCase().replace("-", "");
    	editor.putString("guid", temp);
   		editor.commit();
    }
    
    public String getUserId() {
    	return sp.getString("id", null);
    }
    
    public void saveUserId(String userId) {
    	editor.putString("id", userId);
   		editor.commit();
    }
    
    public String getAccesstoken() {
    	return sp.getString("accesstoken", null);
    }
    
    public void saveAccesstoken(String accesstoken) {
    	editor.putString("accesstoken", accesstoken);
   		editor.commit();
    }
    
    /**
     * Returns 0 when no type has been saved.
     */
    public int getLoginType() {
    	return sp.getInt("logintype", 0);
    }
    
    public void saveLoginType(int logintype) {
    	editor.putInt("logintype", logintype);
   		editor.commit();
    }
    
    public boolean isLogouting() {
    	return sp.getBoolean("islogouting", false);
    }// end of isLogouting
    
    public String getLogoutingUserName() {
    	return sp.getString("logoutingusername", null);
    }// end of getLogoutingUserName()
    
    /**
     * Uses two separate commits, and the flag is persisted before the user name.
     */
    public void logLogouting(String userName, boolean bLogouting) {
    	editor.putBoolean("islogouting", bLogouting);
   		editor.commit();
   		
   		editor.putString("logoutingusername", userName);
   		editor.commit();
    }// end of logLoguting(String, boolean)
    
	public String getLoginTime(){
		return sp.getString("LoginTime", null);
	}
	
	public void saveLoginTime(String LoginTime) { 
		editor.putString("LoginTime", LoginTime);
		editor.commit();
	} 
	
	 public boolean saveValue(String key, String value) {
	        // Writes to a private store named "data", separate from the default preferences,
	        // through a local editor that shadows the field. Returns whether that commit
	        // succeeded.
	        SharedPreferences sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE); 
	        SharedPreferences.Editor editor = sharedata.edit(); 
	        editor.putString(key, value); 
	        
	        return editor.commit();
	        
	    } 
	 
	    public String getValue(String key) { 
	        SharedPreferences sharedata = context.getSharedPreferences("data", Context.MODE_PRIVATE); 
	        // Returns "" rather than null for a missing key.
	        return sharedata.getString(key, ""); 
	    } 
	
	/**
	 * A null list returns false and leaves the stored XML untouched. An empty list still writes a
	 * document with only the root and returns true. Any serializer exception returns false without
	 * writing.
	 */
	public boolean saveLoginUsers(List<LoginUserObject> users)
	{
		boolean saved = false;
		
		if (users != null) {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			
			try{
				serializer.setOutput(writer);
	            // Declares utf-8 with standalone set. Elements use the empty namespace, matching
	            // the plain tag names that readLoginUsers searches for.
	            serializer.startDocument("utf-8", true);
	            // <users>
	            serializer.startTag("", "users");
	            for (int i = 0; i < users.size(); ++i)
	            {
	            	// <user>
		            serializer.startTag("", "user");
		            
		            LoginUserObject obj = users.get(i);

		            // <userid>
		            serializer.startTag("", "userid");
		            serializer.text(obj.userid);
		            // </userid>
		            serializer.endTag("", "userid");
		            
		            // <phone>
		            serializer.startTag("", "phone");
		            serializer.text(obj.phone);
		            // </phone>
		            serializer.endTag("", "phone");
		            
		            // <nickname>
		            serializer.startTag("", "nickname");
		            serializer.text(obj.nickname);
		            // </nickname>
		            serializer.endTag("", "nickname");
		            
		            // <headurl>
		            serializer.startTag("", "headurl");
		            serializer.text(obj.headurl);
		            // </headurl>
		            serializer.endTag("", "headurl");
	            
		            // </user>
		            serializer.endTag("", "user");
	            }
	            // </users>
	            serializer.endTag("", "users");
	            serializer.endDocument();
			} catch(IllegalArgumentException e) {
				e.printStackTrace();
				return saved;
			} catch(IllegalStateException e) {
				e.printStackTrace();
				return saved;
			} catch(IOException e) {
				e.printStackTrace();
				return saved;
			}
			String xmlString = writer.toString();
			// Only non-empty output replaces the stored XML.
			if (xmlString.length() > 0) {
				editor.putString("loginuserxml", xmlString);
				editor.commit();
				
				saved = true;
			}
		}
		
		return saved;
	}
	
	/**
	 * Returns a list in every case, empty when nothing is stored or when parsing throws one of the
	 * caught exceptions. Entries keep their stored order.
	 */
	public List<LoginUserObject> readLoginUsers()
	{
		List<LoginUserObject> users = new ArrayList<LoginUserObject>();
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		try{
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			String xmlString = sp.getString("loginuserxml", null);
			if (xmlString != null) {
				StringReader read = new StringReader(xmlString);
				InputSource source = new InputSource(read);
		                
				Document document = builder.parse(source);
				Element root = document.getDocumentElement();
		                
				// getElementsByTagName searches all descendants of the root in document order.
				NodeList nodes = root.getElementsByTagName("user");
				for(int i=0; i < nodes.getLength(); i++) // 形成数据链表
				{
					LoginUserObject user = new LoginUserObject();

				    // Each user element is expected to hold all four children as saveLoginUsers
				    // writes them; item(0) takes the first match.
				    Element user_element = (Element) nodes.item(i);
					// ==================================================
		            // <userid>
					Element userid_element = (Element) user_element.getElementsByTagName("userid").item(0);
					user.userid = userid_element.getTextContent();
					// </userid>
					
					// ===================================================
		            // <phone>
					Element phone_element = (Element) user_element.getElementsByTagName("phone").item(0);
					user.phone = phone_element.getTextContent();
					// </phone>
					
					// ===================================================
		            // <nickname>
					Element nickname_element = (Element) user_element.getElementsByTagName("nickname").item(0);
					user.nickname = nickname_element.getTextContent();
					// </nickname>
					
					// ===================================================
		            // <headurl>
					Element headurl_element = (Element) user_element.getElementsByTagName("headurl").item(0);
					user.headurl = headurl_element.getTextContent();
					// </headurl>
		            
		            users.add(user);
				}// end of for loop
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch(ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return users;
	}
	
	/**
	 * Upserts by phone: a stored entry with the same phone is replaced at its position, otherwise
	 * the user is appended. The whole list is then rewritten and the save result returned.
	 */
	public boolean addLoginUser(LoginUserObject user) {
		boolean bOverwrite = false;
		
		List<LoginUserObject> users = readLoginUsers();
		for (LoginUserObject userItem : users) {
			if (userItem.phone.equals(user.phone)) {
				bOverwrite = true;
				// set does not change the list's size, so the for-each iterator stays valid; break
				// stops after the first match.
				users.set(users.indexOf(userItem), user);
				break;
			}
		}
		
		if (!bOverwrite) {
			users.add(user);
		}
		
		return saveLoginUsers(users);
	}
	
	/**
	 * Returns false without rewriting when no entry has the phone; otherwise returns the result of
	 * saving the shortened list.
	 */
	public boolean removeLoginUser(String phone) {
		boolean bRet = false;
		
		List<LoginUserObject> users = readLoginUsers();
		for (LoginUserObject userItem : users) {
			if (userItem.phone.equals(phone)) {
				// Removing inside the for-each works only because break follows at once; another
				// iteration would throw ConcurrentModificationException.
				users.remove(userItem);
				bRet = true;
				break;
			}
		}
		if (bRet) {
			bRet = saveLoginUsers(users);
		}
		return bRet;
	}
}
