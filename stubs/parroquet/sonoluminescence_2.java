// Stand-in for the crash monitor's upload-URL configuration (scrambled name), which can't be had:
// the exception, exception dump, crash, native crash and settings URLs.
package parroquet;

public class sonoluminescence_2 {
    public String knowability;
    public String iges;
    public String xdr;
    public String nightglass;
    public String petroleuse;
}
