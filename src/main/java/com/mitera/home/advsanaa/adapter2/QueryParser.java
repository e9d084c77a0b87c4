/*
 * Returns the text between the first and any second '=', so "id=7" gives "7".
 */
package com.mitera.home.advsanaa.adapter2;

public class QueryParser {
    public String parseValue (String param){
        return param.split("=")[1];
    }
}
