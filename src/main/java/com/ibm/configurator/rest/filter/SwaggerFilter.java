/*
 * A servlet filter that answers 403 for any request URI containing "/swagger" when the system
 * property disable.swagger.ui is exactly "true". Otherwise it passes the request on unchanged.
 */
package com.ibm.configurator.rest.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SwaggerFilter implements Filter {

    private FilterConfig config;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

        this.config = filterConfig;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {

        // The property is read on every request, so changing it at runtime takes effect without a
        // restart; any value other than "true" leaves Swagger reachable.
        String isSwaggerUIDisabled = System.getProperty("disable.swagger.ui", "false");
        String path = "";
        if(request instanceof HttpServletRequest){
            path = ((HttpServletRequest) request).getRequestURI();
        }
        // Matching is a plain substring test on the full URI, so any path containing "/swagger"
        // anywhere is blocked.
        if( isSwaggerUIDisabled.equals("true") && null != path && !"".equals(path)
                && path.contains("/swagger") ) {
            HttpServletResponse httpResp = null;
            if(response instanceof HttpServletResponse) {
                httpResp = (HttpServletResponse)response;
            }
            // The chain is not continued here, so the resource never runs for a blocked request.
            httpResp.sendError(HttpServletResponse.SC_FORBIDDEN, "This page is forbidden. Please contact system administrator.");
        }
        else chain.doFilter(request, response);

    }

    @Override
    public void destroy() {

    }

}
