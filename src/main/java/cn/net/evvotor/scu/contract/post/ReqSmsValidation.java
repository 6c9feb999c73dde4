/*
 * Request body with code and username; APISmsValidation fills and POSTs it.
 */
package cn.net.evvotor.scu.contract.post;

public class ReqSmsValidation {
        public String code;
        public String username;
}
