/*
 * Describes the "SafeAndSound/getfaq" request, which defines no Input keys and has "Content" as
 * its Result key.
 */
package za.co.sylario.netstar.safeandsound.webRequest;

public class GetFrequentlyAskedQuestions extends BaseWebRequest {

    @Override
    public String getEndpoint() {
        return "SafeAndSound/getfaq";
    }

    @Override
    public int getRequestMethod() {
        return 1;
    }

    public static class Parameters {

        public static class Result {
            public static final String CONTENT = "Content";
        }
    }

}
