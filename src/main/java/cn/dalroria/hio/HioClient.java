/*
 * Declares an SLF4J logger for the class and no other members.
 */
package cn.dalroria.hio;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HioClient {
    private static Logger log = LoggerFactory.getLogger(HioClient.class);

}
