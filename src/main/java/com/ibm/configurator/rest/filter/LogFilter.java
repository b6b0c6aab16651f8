/*
 * A servlet filter that, for /organization/{orgCode} paths, puts a per-request LoggerContext (org
 * code, logLevel request parameter, method plus path) on the current thread and clears it when the
 * chain returns. When debug logging is on for this class, it also logs the query parameters, the
 * Accept header and the request body for non-GET calls. It then runs the chain with copying
 * wrappers and logs the response, gunzipped if needed and pretty-printed as JSON or XML. Other
 * paths go straight down the chain.
 */
package com.ibm.configurator.rest.filter;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.configurator.logger.ConfiguratorLogger;
import com.ibm.configurator.logger.context.LoggerContext;
import com.ibm.configurator.logger.context.LoggerContextHolder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Level;

public class LogFilter implements Filter{

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        ConfiguratorLogger.info(this.getClass(),"Initializating LogFilter...");
    }

    /**
     * The chain runs exactly once on every path: inside the try block for organization paths, or
     * at the end when isLoggingRequired stayed false.
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

        boolean isLoggingRequired = false;
        String orgCode = null;

        HttpServletRequest aHttpServletRequest = (HttpServletRequest) request;

        String pathInfo = aHttpServletRequest.getPathInfo();
        if(pathInfo != null ){
            //pathParts should contain atleast 2 elements '/organization/{orgCode}'; length>1
            //path should begin with "organization" -> pathParts[1]
            String[] pathParts = pathInfo.split("/");
            if(pathParts  != null && pathParts.length > 1 && pathParts[1].equals("organization") ){
                isLoggingRequired = true;
                try{
                    orgCode = pathParts[2];
                    String logLevel = aHttpServletRequest.getParameter("logLevel");
                    String apiName = aHttpServletRequest.getMethod()+ aHttpServletRequest.getPathInfo();

                    // The context is set before the debug check and before the chain, so
                    // CORSResponseFilter and any other code on this thread can read the org code.
                    initLoggerContext(orgCode, logLevel, apiName);

                    //logLevel=debug parameter
                    ServletRequest chainedRequest=request;
                    if(ConfiguratorLogger.isDebugEnabled(this.getClass())){
                        HttpServletResponseCopier chainedResponse;

                        ConfiguratorLogger.debug(this.getClass(), "API: "+ apiName);

                        //Print request parameters
                        Map<String, String[]> parameterMap = aHttpServletRequest.getParameterMap();
                        logParameters(parameterMap);
                        ConfiguratorLogger.debug(this.getClass(), "Accept: "+aHttpServletRequest.getHeader("Accept"));

                        // access the body
                        if(!aHttpServletRequest.getMethod().equals("GET")){
                            String requestContentType = aHttpServletRequest.getHeader("Content-Type");
                            ConfiguratorLogger.debug(this.getClass(), "Content-Type: "+requestContentType);
                            // The body is read here for logging, so the request is wrapped so that
                            // the downstream resource can still read the same stream.
                            chainedRequest = new MultiReadHttpServletRequest((HttpServletRequest) request);
                            ConfiguratorLogger.debug(this.getClass(),"Input body: " + prettyFormat(IOUtils.toString(chainedRequest.getInputStream(), "UTF-8"), requestContentType));
                        }

                        // The response wrapper keeps a copy of the bytes written, which is read
                        // back after the chain completes.
                        chainedResponse = new HttpServletResponseCopier((HttpServletResponse) response);

                        chain.doFilter(chainedRequest, chainedResponse);

                        // inspect response

                        String responseData = new String(chainedResponse.getCopy());
                        String responseContentType = chainedResponse.getHeader("Content-Type");

                        if(ConfiguratorLogger.isLoggingEnabled(this.getClass(), Level.DEBUG)){
                            // Replaces the raw copy with a text decoded by Content-Encoding, so
                            // gzip bodies are logged as readable text.
                            responseData = getDecodedResponse(chainedResponse);
                        }

                        // prettyFormat returns null for types other than JSON or XML and when
                        // formatting fails, so the log then shows "Output: null".
                        ConfiguratorLogger.debug(this.getClass(),"Output: " + prettyFormat(responseData, responseContentType));

                    }
                    else{
                        chain.doFilter(request, response);

                    }

                }
                finally{
                    //set the logger context as null
                    LoggerContextHolder.set(null);
                }
            }
        }

        // Non-organization paths, and requests with no path info, pass through unchanged.
        if(!isLoggingRequired){
            chain.doFilter(request, response);
        }
    }

    /**
     * A missing Content-Encoding is treated as "", and any encoding other than gzip is logged as
     * raw bytes in the default charset.
     */
    private String getDecodedResponse(HttpServletResponseCopier chainedResponse)
            throws IOException {
        String responseData="";
        String encoding = chainedResponse.getHeader("Content-Encoding") == null ? "" : chainedResponse.getHeader("Content-Encoding");
        switch(encoding){
            case "" :
                responseData = new String(chainedResponse.getCopy());
                break;
            case "gzip" :
                //In case of gzip encoded, use below decode logic
                GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(chainedResponse.getCopy()));
                BufferedReader readBuufer = new BufferedReader(new InputStreamReader(gis, "UTF-8"));
                String line;
                // readLine drops line breaks, so a multi-line gzip body is logged as one joined
                // line; JSON and XML still parse after this.
                while ((line = readBuufer.readLine()) != null) {
                    responseData+=line;
                }
                break;
            default:
                responseData = new String(chainedResponse.getCopy());
                break;
        }
        return responseData;
    }

    /**
     * The type is matched with contains, so "application/json;charset=UTF-8" still counts as JSON.
     */
    private String prettyFormat(String responseData, String contentType) {
        if(contentType != null){
            if(contentType.contains("application/json"))
                return prettyFormatJSON(responseData);
            else if(contentType.contains("application/xml"))
                return prettyFormatXML(responseData);
            else return null;

        }
        return null;
    }

    private void logParameters(Map<String, String[]> parameterMap) {
        StringBuilder strBldr = new StringBuilder();
        for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
            // Example: a=["1"] and b=["x","y"] build "a=[1], b=[x, y], ".
            strBldr.append(entry.getKey() + "=" + Arrays.toString(entry.getValue())).append(", ");
        }
        // The last two characters remove the trailing ", ", and nothing is logged when there are
        // no parameters.
        if(strBldr.length()>0)
            ConfiguratorLogger.debug(this.getClass(), "Query Paramters: "+ strBldr.substring(0, strBldr.length()-2));
    }

    @Override
    public void destroy() {
    }

    private String prettyFormatXML(String xmlString)  {
        String prettyXML = null;
        try{
            Source xmlInput = new StreamSource(new StringReader(xmlString));
            StringWriter stringWriter = new StringWriter();
            StreamResult xmlOutput = new StreamResult(stringWriter);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // the input comes from the request body, so external DTDs and stylesheets are not resolved
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            // "indent-number" is an attribute of the JDK's built-in transformer; INDENT=yes below
            // switches indentation on at that width.
            transformerFactory.setAttribute("indent-number", "2");
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(xmlInput, xmlOutput);
            prettyXML = xmlOutput.getWriter().toString();

        }catch(Exception e){
            ConfiguratorLogger.warn(this.getClass(),"Error while formatting XML", e);
        }
        return prettyXML;
    }

    /** Takes a string containing JSON and returns a nicely indented version.
     * @param jsonString A String containing a JSON document.
     * @return A pretty-print version of the input string, or null if an exception occurs.
     */
    private String prettyFormatJSON(String jsonString)  {
        String prettyJSON = null;
        try{
            ObjectMapper mapper = new ObjectMapper();
            Object json = mapper.readValue(jsonString, Object.class);
            prettyJSON = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(json);
        }catch(Exception e){
            ConfiguratorLogger.warn(this.getClass(),"Error while formatting JSON", e);
        }
        return prettyJSON;
    }
    
    private void initLoggerContext(String orgCode, String logLevel, String apiName){
        LoggerContext lc = new LoggerContext(orgCode, logLevel, apiName);
        LoggerContextHolder.set(lc);
    }

    /**
     * Runs both pretty printers on fixed sample strings and prints the results to stdout.
     */
    public static void main(String[] args){
        LogFilter lf= new LogFilter();
        System.out.println(lf.prettyFormatJSON("{\"age\":29,\"messages\":[\"msg 1\",\"msg 2\",\"msg 3\"],\"name\":\"sampleuser\"}"));
        System.out.println(lf.prettyFormatXML("<a><b>abc</b></a>"));
    }
}
