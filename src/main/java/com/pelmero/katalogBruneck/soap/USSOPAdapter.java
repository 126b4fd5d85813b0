/*
 * Sends two kinds of SOAP requests as HTTP POSTs and returns each response as a map parsed by
 * USSOPParser. getObjects and getPrices each build their operation's XML by string concatenation,
 * escaping values through escapeXml. getRequestMessage then wraps that XML in an envelope whose
 * header is a WS-Security username token built from the stored username and password. The
 * credentials, pelmeroToId and datasource come in through setters and must be set before a
 * request, because they are read while the request is built and when the parser is created.
 * Failures during sending and parsing are rethrown as USSOPRequestFailedException.
 */
package com.pelmero.katalogBruneck.soap;

import android.content.Context;

import com.pelmero.katalogBruneck.db.dao.HolidayObjectDatasource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Adapter for the USSOP SOAP interface
 *
 */


public class USSOPAdapter 
{

	/* ---------------------------------------------------------------
	 * - PRIVATE MEMBERS
	 * --------------------------------------------------------------- */
	
	private final static String URL = "https://api.example/api/?v=LTS_TIC_1_0";
	private final static String SOAP_ACTION = "http://api.example/api/mobile_getObjectDetails?v=LTS_TIC_1_0";
	private final static String METHOD_NAME = "mobile_getObjectDetails";
	private final static String NAMESPACE = "https://ssl.partner.example/comm/universal/";
	
	/**
	 * The Context
	 */
	protected Context context;
	/**
	 * The username for the authentication
	 */
	private String username;
	/**
	 * The password for the authentication
	 */
	private String password;
	/**
	 * The pelmeroToId sent with the object requests
	 */
	private String pelmeroToId;
	
	/**
	 * Handed to every new USSOPParser; the adapter does nothing else with it.
	 */
	private HolidayObjectDatasource datasource;
	
	/* ---------------------------------------------------------------
	 * - CONSTRUCTOR
	 * --------------------------------------------------------------- */
	public USSOPAdapter(Context context) {
		super();
		this.setContext(context);
	}

	/* ---------------------------------------------------------------
	 * - GET
	 * --------------------------------------------------------------- */
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map<String, Object> getObjects(Map<String, Object> params) throws USSOPRequestFailedException
	{
		InputStream is = null;
		
		HttpClient httpclient = new DefaultHttpClient();
        // The endpoint can be replaced through the system property ussop.url; otherwise URL is
        // used.
        HttpPost httppost = new HttpPost(System.getProperty("ussop.url", URL));
        

		String requestMessage = "<urn:mobile_getObjectDetails>\n";
		requestMessage += "	<param_mobil_getObjectDetails>\n";
		requestMessage += "		<secratoid>"+escapeXml(this.getPelmeroToId())+"</secratoid>\n";
		
		// Maps the device language to the two-letter code sent as lang. ita, deu and eng become
		// it, de and en, and any other language falls back to de; a French device, for example,
		// sends de.
		Locale locale = Locale.getDefault();
		String isoLocale = locale.getISO3Language();
		if(isoLocale.equals("ita"))
			isoLocale = "it";
		else if(isoLocale.equals("deu"))
			isoLocale = "de";
		else if(isoLocale.equals("eng"))
			isoLocale = "en";
		else
			isoLocale = "de";
		
		requestMessage += "		<lang>"+isoLocale+"</lang>\n";
		
		
		// Without a non-empty objectIds String array no request is sent and the method returns
		// null, so callers must handle a null map.
		if(params != null && params.containsKey("objectIds") && ((String[])params.get("objectIds")).length > 0)
		{
			
			requestMessage += "		<objects>\n";
			String[] objectIds = (String[])params.get("objectIds");
			for(String objecId : objectIds)
			{
				requestMessage += "			<object_no>"+escapeXml(objecId)+"</object_no>\n";
			}
			requestMessage += "		</objects>\n";
			
			// low, count and landlordId are optional and are added only when their key exists. A
			// key mapped to null sends the text null, because escapeXml uses String.valueOf.
			if(params != null && params.containsKey("low")){
				requestMessage += "		<low>"+escapeXml(params.get("low"))+"</low>\n";
			}
			if(params != null &&  params.containsKey("count")){
				requestMessage += "		<count>"+escapeXml(params.get("count"))+"</count>\n";
			}
			if(params != null && params.containsKey("landlordId")){
				requestMessage += "		<landlord_no>"+escapeXml(params.get("landlordId"))+"</landlord_no>\n";
			}
			
		}
		else 
		{
			return null;
		}
		
		requestMessage += "	</param_mobil_getObjectDetails>\n </urn:mobile_getObjectDetails>";
		
		// Wraps the operation in the full envelope, including the authentication header.
		String body = this.getRequestMessage(requestMessage);
		
		try 
		{
			// The body is encoded as UTF-8 and sent chunked, so no Content-Length is fixed in
			// advance.
			StringEntity stringentity = new StringEntity(body,"UTF-8");
			stringentity.setChunked(true);
            httppost.setEntity(stringentity); 			   
            httppost.addHeader("Accept","text/xml");
			httppost.addHeader("SOAPAction", METHOD_NAME);
			
			HttpResponse httpResponse = httpclient.execute(httppost);
			is = httpResponse.getEntity().getContent();
			 
			// A fresh parser for each call reads the response stream and receives the datasource
			// set on this adapter.
			USSOPParser ussopParser = new USSOPParser();
			ussopParser.setDatasource(this.datasource);
			
			try 
			{
				Map<String, Object> data = ussopParser.parse(is);
				return data;
			} 
			catch (XmlPullParserException e) 
			{
				e.printStackTrace();
				throw new USSOPRequestFailedException(e.getMessage());
			}
            
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
			throw new USSOPRequestFailedException(e.getMessage());
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			throw new USSOPRequestFailedException(e.getMessage());
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new USSOPRequestFailedException(e.getMessage());
		}
		
	}
	
	/**
	 * The function for getting prices, availability and other important stuff
	 * 
	 * @param params - Map with the following keys:
	 * <ul>
	 * <li>arrival - date of arrival</li>
	 * <li>departure - date of departure</li>
	 * <li>adults</li>
	 * <li>children - number of children</li>
	 * <li>childrenAges - int array with the ages</li>
	 * <li>categoryIds - String array with the bookingsystem category ids</li>
	 * </ul>
	 * 
	 * @return the parsed response
	 * @throws USSOPRequestFailedException 
	 */
	@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
	public Map<String, Object> getPrices(Map<String, Object> params) throws USSOPRequestFailedException
	{
		InputStream is = null;
		
		// Endpoint selection and the language mapping below work the same way as in getObjects.
		HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(System.getProperty("ussop.url", URL));
        
		String requestMessage = "<urn:checkMultiAvailability>\n";
		requestMessage += "	<param_checkMultiAvailability>\n";
		
		Locale locale = Locale.getDefault();
		String isoLocale = locale.getISO3Language();
		if(isoLocale.equals("ita"))
			isoLocale = "it";
		else if(isoLocale.equals("deu"))
			isoLocale = "de";
		else if(isoLocale.equals("eng"))
			isoLocale = "en";
		else
			isoLocale = "de";
		
		requestMessage += "		<lang>"+isoLocale+"</lang>\n";
		
		// Each category id becomes its own category element with the fixed type privat.
		if(params != null && params.containsKey("categoryIds"))
		{
			requestMessage += "		<categories>\n";
			String[] categoryIds = (String[])params.get("categoryIds");
			for(String categoryId : categoryIds)
			{
				requestMessage += "			<category>\n";
				requestMessage += "				<category_no>"+escapeXml(categoryId)+"</category_no>\n";
				requestMessage += "				<category_type>privat</category_type>\n";
				requestMessage += "			</category>\n";
			}
			requestMessage += "		</categories>\n";
		}
		
		if(params != null && params.containsKey("arrival"))
		{
			requestMessage += "		<arrival>"+escapeXml(params.get("arrival"))+"</arrival>\n";
		}
		
		if(params != null && params.containsKey("departure"))
		{
			requestMessage += "		<departure>"+escapeXml(params.get("departure"))+"</departure>\n";
		}
		
		if(params != null && params.containsKey("adults"))
		{
			requestMessage += "		<adults>"+escapeXml(params.get("adults"))+"</adults>\n";
		}
		
		// children - ages
		if(params.containsKey("children") && (Integer)params.get("children") > 0)
		{
			// When children is positive, childrenAges must be a non-null int array. The element
			// always holds exactly childrenNumber ages: children 3 with ages {4, 7} sends 4, 7, 0,
			// and children 2 with ages {4, 7, 9} sends 4, 7.
			int childrenNumber = (Integer)params.get("children");
			int[] childrenAges = (int[])params.get("childrenAges");
			
			requestMessage += "		<childrens_age>\n";
			int i = 0;
			
			for(;i< childrenAges.length && i < childrenNumber;i++)
			{
				requestMessage += "			<age>"+childrenAges[i]+"</age>\n";
			}
			
			if(childrenAges.length < childrenNumber)
			{
				// A missing age is sent as 0
				for(i=0; i< childrenNumber-childrenAges.length; i++)
				{
					requestMessage += "			<age>0</age>\n";
				}
			}
			
			requestMessage += "		</childrens_age>\n";
		}
		else
		{
			// With zero or no children the request still carries an empty childrens_age element.
			requestMessage += "		<childrens_age></childrens_age>\n";
		}
		
		requestMessage += "	</param_checkMultiAvailability>\n </urn:checkMultiAvailability>";
				
		String body = this.getRequestMessage(requestMessage);
		
		try 
		{
			StringEntity stringentity = new StringEntity(body,"UTF-8");
			stringentity.setChunked(true);
            httppost.setEntity(stringentity);
			httppost.addHeader("Accept","text/xml");
			httppost.addHeader("SOAPAction", METHOD_NAME);
			HttpResponse httpResponse = httpclient.execute(httppost);
			is = httpResponse.getEntity().getContent();
			 
			USSOPParser ussopParser = new USSOPParser();
			ussopParser.setDatasource(this.datasource);
			
			try 
			{
				Map<String, Object> data = ussopParser.parse(is);
				return data;
			} 
			catch (XmlPullParserException e) 
			{
				e.printStackTrace();
				// Messages in this method are prefixed with the cause, which prints as null when
				// there is none.
				throw new USSOPRequestFailedException(e.getCause()+": "+e.getMessage());
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				throw new USSOPRequestFailedException(e.getCause()+": "+ e.getMessage());
			}
            
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
			throw new USSOPRequestFailedException(e.getCause()+": "+ e.getMessage());
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			throw new USSOPRequestFailedException(e.getCause()+": "+ e.getMessage());
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new USSOPRequestFailedException(e.getCause()+": "+ e.getMessage());
		}
		
	}
	
	
	/* ---------------------------------------------------------------
	 * - HELPER
	 * --------------------------------------------------------------- */
	
	/**
	 * Escapes a value for use as XML text content
	 */
	private static String escapeXml(Object value)
	{
		// String.valueOf turns null into the text null. The ampersand is replaced first so that
		// entities added by the later replacements are not escaped again; for example a<b&c
		// becomes a&lt;b&amp;c.
		String text = String.valueOf(value);
		return text.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
	
	/**
	 * Builds a WS-Security UsernameToken whose password carries the PasswordText type. Username
	 * and password are escaped, so an unset one is sent as the text null.
	 */
	protected String getSoapAuthenticationHeader()
	{
		String xml = "<wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">\n";
		xml += "<wsse:UsernameToken wsu:Id=\"UsernameToken-1\" xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">\n";
		xml += "	<wsse:Username>"+escapeXml(this.getUsername())+"</wsse:Username>\n";
		xml += "	<wsse:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">"+escapeXml(this.getPassword())+"</wsse:Password>\n";
		xml += "</wsse:UsernameToken>\n";
		xml += "</wsse:Security>";
		
		return xml;
	}
	
	protected String getRequestMessageHeader()
	{
		String xml = "<soapenv:Header>\n";
		xml += this.getSoapAuthenticationHeader();
		xml += "\n</soapenv:Header>";
		
		return xml;
	}
	
	protected String getRequestMessageBody(String content)
	{
		String xml = "<soapenv:Body>\n";
		xml += content;
		xml += "\n</soapenv:Body>";
		
		return xml;
	}
	
	/**
	 * Assembles the whole envelope: the header from getRequestMessageHeader, then the body
	 * wrapping content. The urn prefix used by both operations is bound here to urn:USSOP.
	 */
	public String getRequestMessage(String content) 
	{
		String xml = "\n<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:USSOP\">\n";
		xml += this.getRequestMessageHeader()+"\n";
		xml += this.getRequestMessageBody(content)+"\n";
		xml += "</soapenv:Envelope>";
		
		return xml;
	}
	
	/**
	 * ksoap2 serialization wrapper with one string property, index 0 named secratoid; any other
	 * index returns null or is ignored.
	 */
	public class MobileGetObjectDetailsParam implements KvmSerializable 
	{
		
		/* ---------------------------------------------------------------
		 * - PRIVATE MEMBERS
		 * --------------------------------------------------------------- */
		
		private String secratoid;
		
		/* ---------------------------------------------------------------
		 * - CONSTRUCTOR
		 * --------------------------------------------------------------- */
		
		public MobileGetObjectDetailsParam(String pelmeroToId)
		{
			super();
			this.setSecratoid(pelmeroToId);
		}
		
		
		/* ---------------------------------------------------------------
		 * - GET
		 * --------------------------------------------------------------- */
		
		public Object getProperty(int arg0) {
			switch(arg0)
			{
				case 0:
					return this.getSecratoid();
			}
			return null;
		}

		public int getPropertyCount() {
			return 1;
		}

		@SuppressWarnings("rawtypes")
		public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
			switch(index)
			{
				case 0:
					info.type = PropertyInfo.STRING_CLASS;
					info.name = "secratoid";
					break;
				default:break;   
			}
		}

		/**
		 * Only index 0 is written, through value.toString(), so the value must be non-null there.
		 */
		public void setProperty(int index, Object value) {
			switch(index)
			{
				case 0:
					this.setSecratoid(value.toString());
				default:break;
			}

		}
		
		/**
		 * @return the secratoid
		 */
		public String getSecratoid() {
			return secratoid;
		}

		/**
		 * @param secratoid the secratoid to set
		 */
		public void setSecratoid(String secratoid) {
			this.secratoid = secratoid;
		}

	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}



	/**
	 * @param context the context to set
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * getter - for the USSOP username 
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}



	/**
	 * setter - for the USSOP username 
	 * @param username the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}



	/**
	 * getter - for the USSOP password
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}



	/**
	 * setter - for the USSOP password
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}



	/**
	 * getter - for the USSOP secratoid
	 * @return the pelmeroToId
	 */
	public String getPelmeroToId() {
		return pelmeroToId;
	}



	/**
	 * setter - for the USSOP secratoid
	 * @param pelmeroToId the pelmeroToId to set
	 */
	public void setPelmeroToId(String pelmeroToId) {
		this.pelmeroToId = pelmeroToId;
	}


	/**
	 * @return the datasource
	 */
	public HolidayObjectDatasource getDatasource() {
		return datasource;
	}


	/**
	 * @param datasource the datasource to set
	 */
	public void setDatasource(HolidayObjectDatasource datasource) {
		this.datasource = datasource;
	}
	
}
