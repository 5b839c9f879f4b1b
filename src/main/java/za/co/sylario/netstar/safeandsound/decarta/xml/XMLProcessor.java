/*
 * Builds XLS request bodies for map tiles, geocoding, reverse geocoding, POI search, routing,
 * health checks and static maps, and parses the matching XML responses into the app's model
 * objects. Each request builder starts with getHeader, appends its own request body, ends with
 * footer and returns the text as bytes for the caller to send. Each process method takes a
 * response stream, runs an anonymous SAX DefaultHandler over it using the shared namespace-aware
 * factory, and closes the stream before returning. An Error element in any response becomes an
 * exception, and every parse or handler failure reaches the caller as an APIException.
 */
package za.co.sylario.netstar.safeandsound.decarta.xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.Scanner;
import java.util.regex.MatchResult;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import za.co.sylario.netstar.safeandsound.decarta.CONFIG;
import za.co.sylario.netstar.safeandsound.decarta.exception.APIException;
import za.co.sylario.netstar.safeandsound.decarta.geocode.GeocodeResponse;
import za.co.sylario.netstar.safeandsound.decarta.location.Address;
import za.co.sylario.netstar.safeandsound.decarta.location.FreeFormAddress;
import za.co.sylario.netstar.safeandsound.decarta.location.Position;
import za.co.sylario.netstar.safeandsound.decarta.location.StructuredAddress;
import za.co.sylario.netstar.safeandsound.decarta.map.TileGridResponse;
import za.co.sylario.netstar.safeandsound.decarta.map.TilesView;
import za.co.sylario.netstar.safeandsound.decarta.poi.POI;
import za.co.sylario.netstar.safeandsound.decarta.poi.POISearchCriteria;
import za.co.sylario.netstar.safeandsound.decarta.route.Route;
import za.co.sylario.netstar.safeandsound.decarta.route.RouteInstruction;
import za.co.sylario.netstar.safeandsound.decarta.route.RoutePreference;
import za.co.sylario.netstar.safeandsound.decarta.scale.Length;
import za.co.sylario.netstar.safeandsound.decarta.util.LogWrapper;

/**
 * Has only static members and keeps no per-call state between calls. The request builders share
 * getHeader and footer, and the parsers share factory; each parse gets its own handler, whose
 * fields hold that parse's state.
 */
public class XMLProcessor
{

    /**
     * Closes the Request and XLS elements that getHeader leaves open, so each request builder
     * appends it as the very last piece of its body.
     */
    private static String footer = "</xls:Request></xls:XLS>";
    /**
     * Set up once by the static block and used by every process method, each of which creates its
     * own SAXParser from it, so no parser object is shared between calls. If setup throws, this
     * stays null and every later parse fails inside its try block, where the failure is wrapped
     * into an APIException.
     */
    static SAXParserFactory factory;

    static
    {
        try
        {
            factory = SAXParserFactory.newInstance();
            // The handlers compare localName, which SAX fills in only when namespace processing is
            // on. Without this setting, prefixed names such as xls:Error or gml:pos would not
            // match the plain names the handlers test for.
            factory.setNamespaceAware(true);
            // Responses are read as they arrive, without checking them against a DTD or schema.
            factory.setValidating(false);
        } catch (Exception e)
        {
            // The failure is only logged and is not rethrown, so the class still loads with
            // factory left unset.
            LogWrapper.e("XMLPrecessor", "error when initialize parser");
        }
    }


    /**
     * Returns the open start of every request: the XLS root element with xls and gml namespace
     * declarations, a RequestHeader carrying the client name, password and configuration from
     * CONFIG plus the session id, and a Request element with the given method name and response
     * limit. For example, ("RUOKRequest", S, 10) ends with maximumResponses="10" version="1.0"
     * requestID="10" methodName="RUOKRequest">. The result is left unclosed, so the caller must
     * append its body and then footer.
     */
    private static String getHeader(String methodName, int sessionID, int maxResponses)
    {
        StringBuffer strBuffer = new StringBuffer("<xls:XLS version=\"1\" xls:lang=\"en\" xmlns:xls=\"http://www.opengis.net/xls\" xmlns:gml=\"http://www.opengis.net/gml\"");

        // The rel attribute is written only when CONFIG.REL is both non-null and non-empty;
        // otherwise the root element carries no rel attribute at all.
        if (CONFIG.REL != null && !CONFIG.REL.equals(""))
        {
            strBuffer.append(" rel=\"");
            strBuffer.append(CONFIG.REL).append("\"");
        }
        strBuffer.append("><xls:RequestHeader clientName=\"").append(CONFIG.clientName).append("\" sessionID=\"").append(sessionID);
        strBuffer.append("\" clientAPI=\"android\" clientPassword=\"").append(CONFIG.clientPassword);
        strBuffer.append("\" configuration=\"").append(CONFIG.configuration);
        strBuffer.append("\"/><xls:Request maximumResponses=\"");
        // Every request uses the same fixed requestID of 10 and protocol version 1.0; only the
        // method name and maximumResponses change from call to call.
        strBuffer.append(maxResponses).append("\" version=\"1.0\" requestID=\"10\" methodName=\"").append(methodName + "\">");

        return strBuffer.toString();
    }

    /**
     * Replaces the five XML special characters with entity references so that text can sit inside
     * element content or inside a double-quoted attribute. For example, Tom's & <Co> becomes
     * Tom&apos;s &amp; &lt;Co&gt;. Every other character is copied unchanged, and null input
     * returns null instead of throwing.
     */
    private static String escapeXml(String s)
    {
        if (s == null)
        {
            return null;
        }
        // Sized to the input length as a starting capacity; the builder grows by itself when
        // entities make the output longer.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Builds a PortrayMapRequest for one fixed-grid tile of CONFIG.TILE_SIZE by CONFIG.TILE_SIZE
     * pixels, centred on pos, with a 4 KM radius and the zoom passed in the globexplorer layer's
     * meta-inf attribute. prefer must be non-null because its route id is read twice. zoom must be
     * non-null when zoomOffset is null, since intValue is called on it.
     */
    public static byte[] mapRequest(Position pos, Integer zoom,
                                    Integer zoomOffset, TilesView.MapPreference prefer)
    {
        // A fresh session id is used when the request adds a live traffic overlay or a route
        // overlay; plain tiles use the stateless session id.
        boolean useSession = CONFIG.REAL_TIME_TRAFFIC || prefer.getRouteId() != null;

        int sessionID = CONFIG.STATELESS_SESSION_ID;

        if (useSession)
        {
            // nextInt(n) returns 0 to n-1, so adding STATELESS_SESSION_ID + 1 shifts the result
            // into STATELESS_SESSION_ID+1 up to Integer.MAX_VALUE when that constant is
            // non-negative. With the constant at 0, for example, the id falls between 1 and
            // Integer.MAX_VALUE and can never equal the stateless id. A new generator is seeded
            // from nanoTime on each call.
            sessionID = new Random(System.nanoTime()).nextInt(Integer.MAX_VALUE - CONFIG.STATELESS_SESSION_ID) + CONFIG.STATELESS_SESSION_ID + 1;
        }

        StringBuffer strBuffer = new StringBuffer(getHeader("PortrayMapRequest", sessionID, 25));

        strBuffer.append("<xls:PortrayMapRequest><xls:Output height=\"");
        strBuffer.append(CONFIG.TILE_SIZE + "\" width=\"").append(CONFIG.TILE_SIZE + "\" format=\"");
        strBuffer.append(CONFIG.IMAGE_FORMAT + "\" fixedgrid=\"true\" useCache=\"true\"><xls:CenterContext SRS=\"WGS-84\"><xls:CenterPoint><gml:pos>");
        strBuffer.append(pos.toString()).append("</gml:pos></xls:CenterPoint><xls:Radius unit=\"KM\">4</xls:Radius></xls:CenterContext>");
        strBuffer.append("<xls:TileGrid rows=\"1\" columns=\"1\"><xls:GridLayer name=\"deCarta\"/><xls:GridLayer name=\"globexplorer\" meta-inf=\"zoom=");

        // Example: zoom 5 with no offset writes meta-inf="zoom=5", while zoomOffset 2 with zoom 5
        // writes meta-inf="zoom=2:5".
        if (zoomOffset == null)
        {
            strBuffer.append(zoom.intValue());
        } else
        {
            strBuffer.append(zoomOffset + ":" + zoom);
        }
        strBuffer.append("\"/>");
        strBuffer.append("</xls:TileGrid></xls:Output>");

        // The traffic flow overlay is added only when CONFIG.REAL_TIME_TRAFFIC is set; this is the
        // same flag that earlier made the request use a fresh session id.
        if (CONFIG.REAL_TIME_TRAFFIC)
        {
            strBuffer.append("<xls:Overlay><xls:Traffic><xls:FlowReporting/></xls:Traffic></xls:Overlay>");
        }
        if (prefer.getRouteId() != null)
        {
            // The route id is inserted as given, without escaping, inside its own Overlay element,
            // which is placed after any traffic overlay.
            strBuffer.append("<xls:Overlay><xls:RouteID>" + prefer.getRouteId() + "</xls:RouteID></xls:Overlay>");
        }
        strBuffer.append("</xls:PortrayMapRequest>");

        strBuffer.append(footer);

        // String.getBytes() with no argument encodes the request with the platform default
        // charset; every builder in this class returns its bytes this way.
        return strBuffer.toString().getBytes();
    }

    /**
     * Parses a map response into a TileGridResponse. Inside the deCarta grid layer, pos sets the
     * grid centre and URL sets the seed tile URL. The first north and first east Pan elements set
     * the pixel offset and a replacement centre, and Radius gives the vertical radius. The stream
     * is closed in the finally block whether parsing succeeds or fails.
     */
    public static TileGridResponse processTileGrid(InputStream is) throws APIException
    {

        final TileGridResponse tileGridResponse = new TileGridResponse();

        try
        {
            SAXParser parser = factory.newSAXParser();
            DefaultHandler handler = new DefaultHandler()
            {

                // lat and lon come from the Pan targets, and radiusDist holds the deCarta Radius
                // text. endDocument uses each pair only when both of its values were found.
                private Double lat = null, lon = null, radiusDist = null;
                private Length.UOM uom = null;
                // Null means no Pan in that direction has been seen yet. This lets only the first
                // north Pan and the first east Pan take effect; later ones are skipped.
                private Float offsetX = null, offsetY = null;

                // Name of the GridLayer that most recently started. It is never cleared, so every
                // later element counts as part of that layer until another GridLayer starts.
                private String curGridLayer = "";

                // Collects character data. It is cleared only when an element starts, so at an
                // element's end it holds the text since the latest start tag. For a parent element
                // that is the last child's text plus any whitespace after it, which the trim in
                // endElement removes.
                private StringBuilder strB = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
                {
                    // Clearing the buffer at each start tag keeps text from earlier sibling
                    // elements out of this element's value.
                    strB.delete(0, strB.length());

                    String err = "";
                    // The values of all the Error attributes are joined into one message. For
                    // example, two attributes with values E1 and Bad request give "E1, Bad
                    // request.", and an Error with no attributes gives an empty message. The
                    // RuntimeException stops the parse, and the catch block below wraps it into an
                    // APIException.
                    if (localName.equals("Error"))
                    {
                        for (int i = 0; i < attributes.getLength(); i++)
                        {
                            err += attributes.getValue(i);
                            if (i == attributes.getLength() - 1)
                            {
                                err += ".";
                            } else
                            {
                                err += ", ";
                            }
                        }
                        throw new RuntimeException(err);

                    } else if (localName.equals("GridLayer"))
                    {
                        curGridLayer = attributes.getValue("", "name");
                    } else if (localName.equals("Pan"))
                    {
                        // Each Pan must carry a direction attribute; if it is missing, the equals
                        // call throws and the parse ends with an exception.
                        if (attributes.getValue("", "direction").equals("N") && offsetY == null)
                        {
                            String numTiles = attributes.getValue("", "numTiles");
                            // Example: with TILE_SIZE 256 and numTiles "1.5", the offset is 384
                            // pixels. numTiles is parsed as a float, so fractional tile counts are
                            // allowed.
                            offsetY = CONFIG.TILE_SIZE * Float.parseFloat(numTiles);
                            tileGridResponse.getFixedGridPixelOffset().y = offsetY;
                            lat = Double.parseDouble(attributes.getValue("", "toLat"));
                        }
                        if (attributes.getValue("", "direction").equals("E") && offsetX == null)
                        {
                            String numTiles = attributes.getValue("", "numTiles");
                            offsetX = CONFIG.TILE_SIZE * Float.parseFloat(numTiles);
                            // The east offset is stored with a negative sign, while the north
                            // offset above is stored as a positive number.
                            tileGridResponse.getFixedGridPixelOffset().x = -offsetX;
                            lon = Double.parseDouble(attributes.getValue("", "toLon"));
                        }
                    } else if (uom == null && localName.equals("Radius"))
                    {
                        // Runs only for the first Radius element in the document, in any grid
                        // layer, because uom is non-null after that. KM and MI are recognised, and
                        // any other or missing unit is taken as metres.
                        if ("KM".equals(attributes.getValue("", "unit")))
                        {
                            uom = Length.UOM.KM;
                        } else if ("MI".equals(attributes.getValue("", "unit")))
                        {
                            uom = Length.UOM.MI;
                        } else
                        {
                            uom = Length.UOM.M;
                        }
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) throws SAXException
                {
                    strB.append(ch, start, length);
                }


                @Override
                public void endElement(String uri, String localName, String name) throws SAXException
                {

                    // Text made only of whitespace becomes empty after trimming and is ignored, so
                    // element boundaries and layout never set any field.
                    String value = strB.toString().trim();

                    if (!value.equals(""))
                    {
                        if (localName.equals("pos"))
                        {
                            // Only a pos inside the deCarta layer is used. Its value seeds both
                            // the grid centre and the centre position, and endDocument may later
                            // replace the centre position with the Pan targets.
                            if (curGridLayer.equals("deCarta"))
                            {
                                tileGridResponse.setTileGridCenterPosition(new Position(value));
                                tileGridResponse.setCenterPosition(new Position(value));
                            }
                        }
                        if (localName.equals("URL"))
                        {
                            if (curGridLayer.equals("deCarta"))
                            {
                                tileGridResponse.setSeedTileURL(value);
                            }
                        }

                        // Only Radius text inside the deCarta layer is kept. If there are several
                        // such elements, the last one read wins.
                        if (curGridLayer.equals("deCarta"))
                        {
                            if (localName.equals("Radius"))
                            {
                                radiusDist = Double.parseDouble(value);
                            }
                        }
                    }

                }

                @Override
                public void endDocument() throws SAXException
                {
                    // When both the north and east Pan targets are present, they override the
                    // centre that the deCarta pos set; with only one of them, the pos-based centre
                    // is kept.
                    if (lat != null && lon != null)
                    {
                        tileGridResponse.setCenterPosition(new Position(lat, lon));
                    }

                    // A radius is set only when both its number and its unit were read; otherwise
                    // the response keeps whatever radius it was created with.
                    if (radiusDist != null && uom != null)
                    {
                        tileGridResponse.setRadiusY(new Length(radiusDist, uom));
                    }
                }
            };
            // The parse runs synchronously on this thread, so tileGridResponse is fully filled
            // once this call returns.
            parser.parse(is, handler);
        } catch (Exception e)
        {
            // Every failure is wrapped here: Error elements turned into exceptions, number parse
            // errors, malformed XML, and a missing factory.
            throw APIException.wrapToAPIException(e);
        } finally
        {
            // The stream belongs to this method once it is passed in and is closed here. Errors
            // while closing are ignored so they cannot replace the result or the exception already
            // on its way out.
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (Exception e)
                {
                }
            }
        }
        return tileGridResponse;
    }

    /**
     * Builds a GeocodeRequest for one address, using the stateless session and at most 5
     * responses. The address locale supplies the countryCode attribute and the upper-cased
     * language attribute, so getLocale must return a locale with both codes. returnFreeForm is
     * sent to the server as text; processGeocode takes its own flag with the same meaning, which
     * decides which Address subtype each result gets.
     */
    public static byte[] geocodeRequest(Address addr, boolean returnFreeForm)
    {

        StringBuffer strBuffer = new StringBuffer(getHeader("GeocodeRequest", CONFIG.STATELESS_SESSION_ID, 5));

        strBuffer.append("<xls:GeocodeRequest returnFreeForm =\"" + returnFreeForm + "\">");
        strBuffer.append("<xls:Address countryCode=\"" + addr.getLocale().getCountryCode() + "\" language=\"" + addr.getLocale().getLanguageCode().toUpperCase() + "\">");

        // Each structured part is written only when it is non-null and not blank, and it is
        // trimmed and escaped first. The StreetAddress block appears only when a street is
        // present, so a building number without a street is left out.
        if (addr instanceof StructuredAddress)
        {
            StructuredAddress structAdd = ((StructuredAddress) addr);

            if (structAdd.getStreet() != null && !structAdd.getStreet().trim()
                .equals(""))
            {
                strBuffer.append("<xls:StreetAddress>");

                if (structAdd.getBuildingNumber() != null && !structAdd.getBuildingNumber().trim().equals(""))
                {
                    strBuffer.append("<xls:Building number=\"" + escapeXml(structAdd.getBuildingNumber().trim()) + "\"/>");
                }

                strBuffer.append("<xls:Street>" + escapeXml(structAdd.getStreet().trim()) + "</xls:Street>");

                strBuffer.append("</xls:StreetAddress>");
            }
            if (structAdd.getCountrySubdivision() != null && !structAdd.getCountrySubdivision().trim().equals(""))
            {
                strBuffer.append("<xls:Place type=\"CountrySubdivision\">" + escapeXml(structAdd.getCountrySubdivision().trim()) + "</xls:Place>");
            }
            if (structAdd.getCountrySecondarySubdivision() != null && !structAdd.getCountrySecondarySubdivision().trim().equals(""))
            {
                strBuffer.append("<xls:Place type=\"CountrySecondarySubdivision\">" + escapeXml(structAdd.getCountrySecondarySubdivision().trim()) + "</xls:Place>");
            }
            if (structAdd.getMunicipality() != null && !structAdd.getMunicipality().trim().equals(""))
            {
                strBuffer.append("<xls:Place type=\"Municipality\">" + escapeXml(structAdd.getMunicipality().trim()) + "</xls:Place>");
            }
            if (structAdd.getMunicipalitySubdivision() != null && !structAdd.getMunicipalitySubdivision().trim().equals(""))
            {
                strBuffer.append("<xls:Place type=\"MunicipalitySubdivision\">" + escapeXml(structAdd.getMunicipalitySubdivision().trim()) + "</xls:Place>");
            }
            if (structAdd.getPostalCode() != null && !structAdd.getPostalCode().trim().equals(""))
            {
                strBuffer.append("<xls:PostalCode>" + escapeXml(structAdd.getPostalCode().trim()) + "</xls:PostalCode>");
            }
        } else if (addr instanceof FreeFormAddress)
        {
            // A free-form address is sent as the escaped text of its toString. Any other Address
            // subtype produces an Address element with no content.
            strBuffer.append("<xls:freeFormAddress>" + escapeXml(addr.toString()) + "</xls:freeFormAddress>");
        }

        // The Address and GeocodeRequest elements are closed here for every address type,
        // including one that added no content.
        strBuffer.append("</xls:Address></xls:GeocodeRequest>");

        strBuffer.append(footer);

        return strBuffer.toString().getBytes();
    }

    /**
     * Parses a geocode response into one GeocodeResponse per GeocodedAddress element, in document
     * order; if there are none, the list is empty. returnFreeFormAddress picks the address subtype
     * for each result and the child elements that fill it: free-form mode reads only
     * freeFormAddress text, and structured mode reads Building, Street, Place and PostalCode.
     */
    public static ArrayList<GeocodeResponse> processGeocode(InputStream is, final boolean returnFreeFormAddress) throws APIException
    {

        final ArrayList<GeocodeResponse> results = new ArrayList<GeocodeResponse>();

        try
        {
            SAXParser parser = factory.newSAXParser();
            DefaultHandler handler = new DefaultHandler()
            {

                // Collects the Error attribute text; endDocument logs it when it is not empty.
                private String errorMsg = "";
                // The result being built between a GeocodedAddress start and end. The Address,
                // GeocodeMatchCode and Building handlers and the text handlers all use it, so
                // those elements are expected only inside a GeocodedAddress.
                private GeocodeResponse curGeocodeResponse = null;
                // A pos counts as the result's position only while inside a Point, so pos elements
                // elsewhere do not change it.
                private boolean insidePoint = false;
                // The type attribute of the open Place, read when that Place ends to pick which
                // address field gets its text. It is reset to empty when the Place closes.
                private String placeType = "";
                private StringBuilder strB = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
                {

                    strB.delete(0, strB.length());
                    if (localName.equals("Error"))
                    {

                        for (int i = 0; i < attributes.getLength(); i++)
                        {
                            errorMsg += attributes.getValue(i);
                            if (i == attributes.getLength() - 1)
                            {
                                errorMsg += ".";
                            } else
                            {
                                errorMsg += ", ";
                            }
                        }
                        throw new RuntimeException(errorMsg);

                    } else if (localName.equals("GeocodedAddress"))
                    {
                        curGeocodeResponse = new GeocodeResponse();
                        if (returnFreeFormAddress)
                        {
                            // The free-form address starts with empty text and is filled only when
                            // a freeFormAddress element holds non-blank text.
                            curGeocodeResponse.setAddress(new FreeFormAddress(""));
                        } else
                        {
                            curGeocodeResponse.setAddress(new StructuredAddress());
                        }

                    } else if (localName.equals("Point"))
                    {
                        insidePoint = true;

                    } else if (localName.equals("Address"))
                    {
                        String countryCode = attributes.getValue("", "countryCode");

                        if (countryCode != null && !countryCode.equals(""))
                        {
                            // The country code goes onto the new address's locale only when the
                            // attribute is present and not empty; otherwise that locale is left as
                            // the constructor made it.
                            curGeocodeResponse.getAddress().getLocale().setCountryCode(countryCode);
                        }


                    } else if (localName.equals("GeocodeMatchCode"))
                    {
                        String matchType = attributes.getValue("", "matchType");

                        if (matchType != null && !matchType.equals(""))
                        {
                            curGeocodeResponse.setMatchType(matchType);
                        }

                        String accuracy = attributes.getValue("", "accuracy");

                        // The string "NaN" parses to NaN and is skipped. Text that is not a number
                        // throws NumberFormatException, which ends the parse and reaches the
                        // caller as an APIException.
                        if (accuracy != null && !accuracy.equals("") && !Double.isNaN(Double.parseDouble(accuracy)))
                        {
                            curGeocodeResponse.setAccuracy(Double.parseDouble(accuracy));
                        }

                    } else if (localName.equals("Place"))
                    {
                        // A Place without a type attribute sets this to null. That is only safe as
                        // long as the text handlers are not reached for it, because they call
                        // equals on placeType.
                        placeType = attributes.getValue("", "type");
                    } else if ("Building".equals(localName) && !returnFreeFormAddress)
                    {
                        // Read only in structured mode, because the cast to StructuredAddress on
                        // the next line would fail for a free-form address. A missing number
                        // attribute stores null.
                        String num = attributes.getValue("", "number");
                        ((StructuredAddress) curGeocodeResponse.getAddress()).setBuildingNumber(num);

                    }

                }

                @Override
                public void characters(char[] ch, int start, int length) throws
                        SAXException
                {
                    strB.append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String name) throws
                        SAXException
                {

                    String value = strB.toString().trim();

                    if (!value.equals(""))
                    {

                        if (insidePoint && localName.equals("pos"))
                        {
                            curGeocodeResponse.setPosition(new Position(value));
                        } else if ("freeFormAddress".equals(localName) && returnFreeFormAddress)
                        {
                            ((FreeFormAddress) curGeocodeResponse.getAddress()).setFreeFormAddress(value);
                        } else if (!returnFreeFormAddress)
                        {
                            // Street, Place and PostalCode text is used only in structured mode;
                            // in free-form mode these elements are read and then ignored.
                            if ("Street".equals(localName))
                            {
                                ((StructuredAddress) curGeocodeResponse.getAddress()).setStreet(value);

                            } else if ("Place".equals(localName))
                            {

                                if (placeType.equals("Municipality"))
                                {
                                    ((StructuredAddress) curGeocodeResponse.getAddress()).setMunicipality(value);

                                } else if (placeType.equals("MunicipalitySubdivision"))
                                {
                                    ((StructuredAddress) curGeocodeResponse.getAddress()).setMunicipalitySubdivision(value);

                                } else if (placeType.equals("CountrySubdivision"))
                                {
                                    ((StructuredAddress) curGeocodeResponse.getAddress()).setCountrySubdivision(value);

                                } else if (placeType.equals("CountrySecondarySubdivision"))
                                {
                                    ((StructuredAddress) curGeocodeResponse.getAddress()).setCountrySecondarySubdivision(value);
                                }

                            } else if ("PostalCode".equals(localName))
                            {
                                ((StructuredAddress) curGeocodeResponse.getAddress()).setPostalCode(value);
                            }
                        }
                    }

                    // These state changes sit outside the text check so that they run even for
                    // elements with no text. The finished result is added to the list and then
                    // released.
                    if (localName.equals("GeocodedAddress"))
                    {
                        results.add(curGeocodeResponse);
                        curGeocodeResponse = null;

                    } else if (localName.equals("Point"))
                    {
                        insidePoint = false;
                    } else if (localName.equals("Place"))
                    {
                        placeType = "";
                    }
                }

                @Override
                public void endDocument() throws SAXException
                {
                    super.endDocument();

                    // This only logs the collected text; the method still returns the list it
                    // built.
                    if (errorMsg != null && !errorMsg.equals(""))
                    {
                        LogWrapper.e("XMLProcessor.processGeocode", "error:" + errorMsg);
                    }
                }
            };
            parser.parse(is, handler);
        } catch (Exception e)
        {
            throw APIException.wrapToAPIException(e);
        } finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (Exception e)
                {
                }
            }
        }

        return results;
    }

    /**
     * Builds a ReverseGeocodeRequest for one position, asking for a street address. It uses the
     * stateless session and allows at most 10 responses, and the position is written through its
     * toString as the gml:pos text.
     */
    public static byte[] reverseGeocodeRequest(Position position)
    {

        StringBuffer strBuffer = new StringBuffer(getHeader("ReverseGeocodeRequest", CONFIG.STATELESS_SESSION_ID, 10));

        strBuffer.append("<xls:ReverseGeocodeRequest><xls:Position><gml:Point><gml:pos>" + position.toString() + "</gml:pos></gml:Point></xls:Position>");
        strBuffer.append("<xls:ReverseGeocodePreference>StreetAddress</xls:ReverseGeocodePreference></xls:ReverseGeocodeRequest>");

        strBuffer.append(footer);

        return strBuffer.toString().getBytes();
    }

    /**
     * Parses a reverse geocode response into one StructuredAddress. Every Street, Place,
     * PostalCode and Building element writes into that same object, so if the response holds
     * several addresses, the last value read for each field wins. Fields with no matching element
     * stay as the constructor left them.
     */
    public static StructuredAddress processReverseGeocode(InputStream is) throws APIException
    {

        // Created before parsing and filled directly by the handler; it is returned even if the
        // response contains no address elements.
        final StructuredAddress resultStructAddr = new StructuredAddress();

        try
        {
            SAXParser parser = factory.newSAXParser();
            DefaultHandler handler = new DefaultHandler()
            {

                private String placeType = "";
                private String errorMsg = "";
                private StringBuilder strB = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
                {
                    // Clearing the buffer here keeps each element's text separate from the text of
                    // the element before it.
                    strB.delete(0, strB.length());
                    if (localName.equals("Error"))
                    {
                        for (int i = 0; i < attributes.getLength(); i++)
                        {
                            errorMsg += attributes.getValue(i);
                            if (i == attributes.getLength() - 1)
                            {
                                errorMsg += ".";
                            } else
                            {
                                errorMsg += ", ";
                            }
                        }

                        throw new RuntimeException(errorMsg);

                    } else if (localName.equals("Building"))
                    {
                        // Reads the number attribute of each Building element; if the attribute is
                        // absent, null is stored in its place.
                        resultStructAddr.setBuildingNumber(attributes.getValue("", "number"));

                    } else if (localName.equals("Street"))
                    {
                        // A Street start tag gives the posted speed limit from its speedLimit
                        // attribute, null if absent. The street name itself is taken from the
                        // element text when the Street ends.
                        resultStructAddr.setPostedSpeedLimit(attributes.getValue("", "speedLimit"));
                    } else if (localName.equals("Place"))
                    {
                        // Read when the Place ends to pick the address field. It is not cleared
                        // afterwards, but each Place start sets it again.
                        placeType = attributes.getValue("", "type");
                    }

                }

                @Override
                public void characters(char[] ch, int start, int length) throws
                        SAXException
                {
                    strB.append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String name) throws
                        SAXException
                {


                    // Blank text is skipped, so an empty Street or Place element never clears a
                    // value that was set earlier.
                    String value = strB.toString().trim();

                    if (!value.equals(""))
                    {

                        if ("Street".equals(localName))
                        {
                            resultStructAddr.setStreet(value);
                        } else if ("Place".equals(localName))
                        {
                            if (placeType.equals("Municipality"))
                            {
                                resultStructAddr.setMunicipality(value);

                            } else if (placeType.equals("MunicipalitySubdivision"))
                            {
                                resultStructAddr.setMunicipalitySubdivision(value);

                            } else if (placeType.equals("CountrySubdivision"))
                            {
                                resultStructAddr.setCountrySubdivision(value);

                            } else if (placeType.equals("CountrySecondarySubdivision"))
                            {
                                resultStructAddr.setCountrySecondarySubdivision(value);
                            }
                        } else if ("PostalCode".equals(localName))
                        {
                            resultStructAddr.setPostalCode(value);
                        }
                    }
                }
            };
            parser.parse(is, handler);
        } catch (Exception e)
        {
            throw APIException.wrapToAPIException(e);
        } finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (Exception e)
                {
                }
            }
        }

        return resultStructAddr;
    }

    /**
     * Builds a DirectoryRequest that searches for POIs either along a route, when routeId is set,
     * or within radius metres of centerPosition. Results are filtered by one name/value property
     * and an optional second one. criteria.maximumResponses becomes the response limit in the
     * header.
     */
    public static byte[] poiRequest(POISearchCriteria criteria)
    {

        StringBuffer strBuffer = new StringBuffer(getHeader("DirectoryRequest", CONFIG.STATELESS_SESSION_ID, criteria.maximumResponses));
        strBuffer.append("<xls:DirectoryRequest");
        // The database attribute is written only when it is non-null and non-empty, and later
        // attributes check the same condition.
        strBuffer.append((criteria.database != null && !criteria.database.equals("")) ? " database=\"" + criteria.database + "\"" : "");

        // sortDirection is written only together with a non-empty sortCriteria, so on its own it
        // has no effect.
        if (criteria.sortCriteria != null && !criteria.sortCriteria.equals(""))
        {
            strBuffer.append(" sortDirection=\"").append(criteria.sortDirection).append("\" sortCriteria=\"");
            strBuffer.append(criteria.sortCriteria).append("\"");
        }

        // rankCriteria is sent only when a database is also named; otherwise it is dropped even if
        // it is set.
        if (criteria.rankCriteria != null && !criteria.rankCriteria.equals("") && criteria.database != null && !criteria.database.equals(""))
        {
            strBuffer.append(" rankCriteria='").append(criteria.rankCriteria).append("'");
        }
        // When allowAggregates is false the attribute is left out entirely rather than being
        // written as false.
        if (criteria.allowAggregates)
        {
            strBuffer.append(" allowAggregates='true'");
        }

        strBuffer.append(">");


        if (criteria.routeId != null)
        {
            strBuffer.append("<xls:POILocation><xls:NearRoute>");
            // corridorType must be non-null whenever routeId is set. "distance" and
            // "euclideanDistance" use criteria.distance in metres, and any other value builds a
            // drivetime corridor from criteria.duration in seconds.
            if (criteria.corridorType.equals("distance"))
            {
                strBuffer.append("<xls:distance value='" + criteria.distance + "' uom='M'/>");
            } else if (criteria.corridorType.equals("euclideanDistance"))
            {
                strBuffer.append("<xls:euclideanDistance value='" + criteria.distance + "' uom='M'/>");
            } else
            {
                // normalize duration to drivetime format: "P0DT#H##M##S"
                int hoursPart = criteria.duration / 3600;
                // Example: a duration of 3725 seconds gives 1 hour, 2 minutes and 5 seconds,
                // written P0DT1H2M5S. Hours are not folded into days, so 90000 seconds becomes
                // P0DT25H0M0S.
                int minutesPart = (criteria.duration % 3600) / 60;
                int secondsPart = (criteria.duration % 3600) % 60;

                strBuffer.append("<xls:drivetime>");

                strBuffer.append("P0DT" + hoursPart + "H" + minutesPart + "M" + secondsPart + "S");

                strBuffer.append("</xls:drivetime>");
            }

            strBuffer.append("<xls:RouteID>" + criteria.routeId + "</xls:RouteID>");

            strBuffer.append("</xls:NearRoute></xls:POILocation>");
        } else
        {
            // The search centre is sent as a single POI with ID 1 at centerPosition, and
            // criteria.radius is the maximum distance in metres.
            strBuffer.append("<xls:POILocation><xls:WithinDistance><xls:POI ID=\"1\"><gml:Point><gml:pos>");
            strBuffer.append(criteria.centerPosition.toString());
            strBuffer.append("</gml:pos></gml:Point></xls:POI><xls:MaximumDistance value=\"");
            strBuffer.append(criteria.radius + "\" uom=\"M\"/></xls:WithinDistance></xls:POILocation>");

        }

        strBuffer.append("<xls:POIProperties><xls:POIProperty name=\"");
        strBuffer.append(criteria.queryType).append("\" value=\"");
        // The query value is escaped so that quotes or ampersands in it cannot break the
        // attribute; the property name in queryType is written as it is.
        strBuffer.append(escapeXml(criteria.queryString));
        strBuffer.append("\"/> ");


        // The second property is added whenever queryStringAdj is non-null, even if it is an empty
        // string.
        if (criteria.queryStringAdj != null)
        {
            strBuffer.append("<xls:POIProperty name=\"");
            strBuffer.append(criteria.queryTypeAdj).append("\" value=\"");
            strBuffer.append(escapeXml(criteria.queryStringAdj));
            strBuffer.append("\"/> ");
        }

        strBuffer.append("</xls:POIProperties></xls:DirectoryRequest>");

        strBuffer.append(footer);

        return strBuffer.toString().getBytes();
    }

    /**
     * Parses a directory response into one POI per POIContext element, in document order. For each
     * context, the Address element produces both a structured and a free-form address, and only
     * one of them is kept when the context ends. Distances and durations are stored as on-route,
     * off-route or plain values depending on each element's onRoute attribute.
     */
    public static ArrayList<POI> processPOI(InputStream is) throws APIException
    {

        final ArrayList<POI> pois = new ArrayList<POI>();

        try
        {
            SAXParser parser = factory.newSAXParser();
            DefaultHandler handler = new DefaultHandler()
            {

                // Filled from the Error attributes just before the exception is thrown, and logged
                // by endDocument when it is not empty.
                private String errorMsg = "";
                // Created when a POIContext starts. The POI, Distance, Duration and pos handling
                // all use it, so those elements are expected only inside a POIContext.
                private POI curPOI = null;
                // Both address objects are created when an Address starts and are read when the
                // POIContext ends, so each POIContext is expected to contain an Address element.
                private StructuredAddress curStructuredAddr = null;
                private FreeFormAddress curFreeformAddr = null;
                private String curPlaceType = "";
                // Set when a Duration element starts and read when it ends, to decide whether the
                // parsed seconds are on-route or off-route time.
                private boolean curOnRoute = false;
                private StringBuilder strB = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
                {

                    strB.delete(0, strB.length());
                    if (localName.equals("Error"))
                    {

                        for (int i = 0; i < attributes.getLength(); i++)
                        {
                            errorMsg += attributes.getValue(i);
                            if (i == attributes.getLength() - 1)
                            {
                                errorMsg += ".";
                            } else
                            {
                                errorMsg += ", ";
                            }
                        }
                        throw new RuntimeException(errorMsg);

                    } else if (localName.equals("POIContext"))
                    {
                        // Starting a new POI here means every attribute and text value that
                        // follows belongs to this context until it closes.
                        curPOI = new POI();
                    } else if (localName.equals("POI"))
                    {

                        // The phone number and name are taken from attributes and set only when
                        // present and non-empty.
                        String phoneNumber = attributes.getValue("", "phoneNumber");

                        if (phoneNumber != null && !phoneNumber.equals(""))
                        {
                            curPOI.setPhoneNumber(phoneNumber);
                        }

                        String POIName = attributes.getValue("", "POIName");

                        if (POIName != null && !POIName.equals(""))
                        {
                            curPOI.setName(POIName);
                        }


                    } else if (localName.equals("Address"))
                    {
                        String countryCode = attributes.getValue("", "countryCode");

                        // Both candidate addresses are built side by side because which one is
                        // kept is decided only when the POIContext ends.
                        curStructuredAddr = new StructuredAddress();
                        curFreeformAddr = new FreeFormAddress(null);

                        if (countryCode != null && !countryCode.equals(""))
                        {
                            curStructuredAddr.getLocale().setCountryCode(countryCode);
                            curFreeformAddr.getLocale().setCountryCode(countryCode);
                        }



                    } else if (localName.equals("Building"))
                    {
                        curStructuredAddr.setBuildingNumber(attributes.getValue("", "number"));
                    } else if (localName.equals("Distance"))
                    {

                        // An onRoute value of "true", in any letter case, gives an on-route
                        // distance; any other non-empty value gives an off-route distance; a
                        // missing or empty value gives a plain distance. All three are in metres,
                        // and the value attribute is required, since parsing its absence throws.
                        String onRoute = attributes.getValue("onRoute");

                        if (onRoute != null && onRoute.length() != 0)
                        {
                            if (onRoute.equalsIgnoreCase("true"))
                            {
                                curPOI.setDistanceOnRoute(new Length(Double.parseDouble(attributes.getValue("", "value")), Length.UOM.M));
                            } else
                            {
                                curPOI.setDistanceOffRoute(new Length(Double.parseDouble(attributes.getValue("", "value")), Length.UOM.M));
                            }

                        } else
                        {
                            curPOI.setDistance(new Length(Double.parseDouble(attributes.getValue("", "value")), Length.UOM.M));
                        }
                    } else if (localName.equals("Duration"))
                    {
                        // A missing onRoute attribute counts as off-route.
                        if ("true".equalsIgnoreCase(attributes.getValue("onRoute")))
                        {
                            curOnRoute = true;
                        } else
                        {
                            curOnRoute = false;
                        }
                    } else if (localName.equals("Place"))
                    {
                        curPlaceType = attributes.getValue("type");
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) throws
                        SAXException
                {
                    strB.append(ch, start, length);
                }


                @Override
                public void endElement(String uri, String localName, String name) throws
                        SAXException
                {

                    String value = strB.toString().trim();

                    if (!value.equals(""))
                    {
                        if (localName.equals("freeFormAddress"))
                        {
                            curFreeformAddr.setFreeFormAddress(value);
                        } else if (localName.equals("Street"))
                        {
                            curStructuredAddr.setStreet(value);
                        } else if (localName.equals("Place"))
                        {
                            if (curPlaceType.equals("Municipality"))
                            {
                                curStructuredAddr.setMunicipality(value);

                            } else if (curPlaceType.equals("MunicipalitySubdivision"))
                            {
                                curStructuredAddr.setMunicipalitySubdivision(value);

                            } else if (curPlaceType.equals("CountrySubdivision"))
                            {
                                curStructuredAddr.setCountrySubdivision(value);

                            } else if (curPlaceType.equals("CountrySecondarySubdivision"))
                            {
                                curStructuredAddr.setCountrySecondarySubdivision(value);
                            }
                        } else if (localName.equals("PostalCode"))
                        {
                            curStructuredAddr.setPostalCode(value);
                        } else if (localName.equals("pos"))
                        {
                            curPOI.setPosition(new Position(value));
                        } else if (localName.equals("Duration"))
                        {
                            // Duration text has the form P<days>DT<hours>H<minutes>M<seconds>S.
                            Scanner scanner = new Scanner(value);

                            scanner.findInLine("P(\\d+)DT(\\d+)H(\\d+)M(\\d+)S");

                            MatchResult result = scanner.match();

                            // Example: P1DT2H3M4S gives 86400 + 7200 + 180 + 4 = 93784 seconds. If
                            // the text does not match the pattern, scanner.match() throws
                            // IllegalStateException, which ends the parse and reaches the caller
                            // as an APIException.
                            int durationSeconds = Integer.parseInt(result.group(1)) * 24 * 60 * 60 + Integer
                                    .parseInt(result.group(2)) * 60 * 60 + Integer.parseInt(result.group(3)) * 60 + Integer
                                    .parseInt(result.group(4));

                            if (curOnRoute)
                            {
                                curPOI.setDurationOnRoute(durationSeconds);
                            } else
                            {
                                curPOI.setDurationOffRoute(durationSeconds);
                            }
                        }
                    }

                    if (localName.equals("POIContext"))
                    {

                        // The free-form address is kept only when isCompleteAddress reports the
                        // structured one as incomplete and the free-form text is non-empty.
                        // Otherwise the structured address is kept, even if it is incomplete.
                        if (!curStructuredAddr.isCompleteAddress() && curFreeformAddr.getFreeFormAddress() != null && !curFreeformAddr.getFreeFormAddress().equals(""))
                        {
                            curPOI.setAddress(curFreeformAddr);
                        } else
                        {
                            curPOI.setAddress(curStructuredAddr);
                        }

                        // All per-context state is reset so the next POIContext starts from a
                        // clean slate.
                        pois.add(curPOI);
                        curPOI = null;
                        curStructuredAddr = null;
                        curFreeformAddr = null;
                        curPlaceType = "";
                    }
                }

                @Override
                public void endDocument() throws SAXException
                {
                    super.endDocument();

                    if (errorMsg != null && !errorMsg.equals(""))
                    {
                        LogWrapper.e("XMLProcessor.processPOI", "error:" + errorMsg);
                    }
                }
            };
            parser.parse(is, handler);
        } catch (Exception e)
        {
            throw APIException.wrapToAPIException(e);
        } finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (Exception e)
                {
                }
            }
        }

        return pois;
    }

    /**
     * Builds a DetermineRouteRequest from the first two positions, used as start and end points;
     * any further positions are ignored, and fewer than two makes get throw
     * IndexOutOfBoundsException. A route handle is always requested, the limit is 100 responses,
     * and the query type, distance unit and style are taken from p.
     */
    public static byte[] routeRequest(ArrayList<Position> positions, RoutePreference p)
    {

        String returnRouteGeometry = "";
        String returnRouteInstruction = "";

        // The geometry request is included only when p asks for geometry, and returnRouteIDOnly
        // carries the boolean as the text true or false.
        returnRouteGeometry = p.isReturnGeometry() ? "<xls:RouteGeometryRequest returnRouteIDOnly='"
                + p.isReturnRouteIdOnly() + "'></xls:RouteGeometryRequest>" : "";

        // This line and the next leave the instruction fragment empty when instructions are not
        // requested.
        returnRouteInstruction = p.isReturnInstructions() ? "<xls:RouteInstructionsRequest providePoint='true'" : "";
        // Example: when rules is null the fragment ends as providePoint='true'/>; when rules is R
        // it ends as providePoint='true' rules='R'/>.
        returnRouteInstruction += p.isReturnInstructions() ? (p.getRules() == null ? "/>" : " rules='" + p
                .getRules() + "'/>") : "";

        String optimized = "";
        // The padding spaces mean the attribute fits into the RoutePlan tag, which always has a
        // space after its name; without optimization that tag becomes <xls:RoutePlan >.
        optimized = p.isOptimized() ? " optimize=\"true\" " : "";

        StringBuffer strBuffer = new StringBuffer(
                getHeader("DetermineRouteRequest", CONFIG.STATELESS_SESSION_ID, 100));

        // Each request is given the stateless session id from the header built just above; the
        // route handle it asks for is read back by processRoute.
        strBuffer.append("<xls:DetermineRouteRequest routeQueryType=\"" + p.getRouteQueryType() + "\" provideRouteHandle='true'");
        strBuffer.append(" distanceUnit=\"" + p.getDistanceType() + "\">");
        strBuffer.append("<xls:RoutePlan " + optimized + ">");

        strBuffer.append("<xls:RoutePreference>" + p.getStyle() + "</xls:RoutePreference><xls:WayPointList>");

        strBuffer.append("<xls:StartPoint><xls:Position><gml:Point><gml:pos>");
        strBuffer.append(positions.get(0).toString() + "</gml:pos></gml:Point></xls:Position></xls:StartPoint>");

        strBuffer.append("<xls:EndPoint><xls:Position><gml:Point><gml:pos>");
        strBuffer.append(positions.get(1).toString());
        strBuffer.append("</gml:pos></gml:Point></xls:Position></xls:EndPoint>");

        // The instruction request is placed before the geometry request, right after the RoutePlan
        // closes.
        strBuffer.append("</xls:WayPointList></xls:RoutePlan>" + returnRouteInstruction + returnRouteGeometry);

        strBuffer.append("</xls:DetermineRouteRequest>" + footer);

        return strBuffer.toString().getBytes();
    }

    /**
     * Parses a route response into one Route: its id, total distance, total time and bounding box
     * from RouteSummary, the ordered geometry points, and one RouteInstruction per
     * RouteInstruction element. Three flags record which section is open, so elements with shared
     * names such as pos end up in the right field.
     */
    public static Route processRoute(InputStream is) throws APIException
    {

        final Route route = new Route();

        try
        {
            SAXParser parser = factory.newSAXParser();
            DefaultHandler handler = new DefaultHandler()
            {

                private String errorMsg = "";
                // These flags are set at their section's start tag and cleared at its end tag, so
                // a pos is sorted by the innermost open section.
                private boolean insideSummary = false;
                private boolean insideGeometry = false;
                private boolean insideRouteInstruction = false;
                // The instruction being built; it is added to the route and released when its
                // RouteInstruction element ends.
                private RouteInstruction curInstr = null;
                private StringBuilder strB = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
                {

                    strB.delete(0, strB.length());
                    if (localName.equals("Error"))
                    {

                        for (int i = 0; i < attributes.getLength(); i++)
                        {
                            errorMsg += attributes.getValue(i);
                            if (i == attributes.getLength() - 1)
                            {
                                errorMsg += ".";
                            } else
                            {
                                errorMsg += ", ";
                            }
                        }
                        throw new RuntimeException(errorMsg);

                    } else if (localName.equals("RouteHandle"))
                    {
                        // The route id comes from this attribute, but the text of a RouteID
                        // element also sets it, so whichever appears last wins.
                        route.setRouteId(attributes.getValue("", "routeID"));

                    } else if (localName.equals("RouteSummary"))
                    {
                        insideSummary = true;
                    } else if (insideSummary && localName.equals("TotalDistance"))
                    {
                        double value = Double.parseDouble(attributes.getValue("", "value"));
                        // The unit is resolved from the uom attribute through
                        // Length.UOM.getInstance; the value attribute must parse as a double.
                        Length.UOM uom = Length.UOM.getInstance(attributes.getValue("", "uom"));
                        route.setTotalDistance(new Length(value, uom));
                    } else if (localName.equals("RouteGeometry"))
                    {
                        insideGeometry = true;
                    } else if (localName.equals("RouteInstruction"))
                    {
                        insideRouteInstruction = true;
                        curInstr = new RouteInstruction();
                        // Duration and tour are kept as the raw attribute strings, without
                        // parsing.
                        curInstr.setDuration(attributes.getValue("", "duration"));
                        curInstr.setTour(attributes.getValue("", "tour"));

                    } else if (insideRouteInstruction && localName.equals("distance"))
                    {
                        // A lower-case distance element counts only inside an instruction, just as
                        // TotalDistance counts only inside the summary.
                        double value = Double.parseDouble(attributes.getValue("", "value"));
                        Length.UOM uom = Length.UOM.getInstance(attributes.getValue("", "uom"));
                        curInstr.setDistance(new Length(value, uom));
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) throws SAXException
                {
                    strB.append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String name) throws SAXException
                {

                    String value = strB.toString().trim();

                    if (!value.equals(""))
                    {
                        if (insideSummary && localName.equals("pos"))
                        {
                            // The first pos in the summary becomes the minimum corner and the
                            // second becomes the maximum; any later ones are ignored, so which
                            // corner is which depends entirely on the response order.
                            if (route.getBoundingBox().getMinPosition() == null)
                            {
                                route.getBoundingBox().setMinPosition(new Position(value));
                            } else if (route.getBoundingBox().getMaxPosition() == null)
                            {
                                route.getBoundingBox().setMaxPosition(new Position(value));
                            }
                        } else if (insideSummary && localName.equals("TotalTime"))
                        {
                            // Total time is stored as the raw trimmed text.
                            route.setTotalTime(value);
                        } else if (insideGeometry && localName.equals("pos"))
                        {
                            Position position = new Position(value);
                            // Geometry points are appended in document order, so the list follows
                            // the route from start to end as the response lists it.
                            route.getRouteGeometry().add(position);
                        } else if (insideRouteInstruction && localName.equals("Instruction"))
                        {
                            curInstr.setInstruction(value);
                        } else if (insideRouteInstruction && localName.equals("Point"))
                        {
                            // Because the buffer holds the text since the most recent start tag, a
                            // Point whose coordinates sit in a child element still yields that
                            // child's text here.
                            curInstr.setPosition(new Position(value));
                        } else if (localName.equals("RouteID"))
                        {
                            route.setRouteId(value);
                        }
                    }

                    // Section flags are cleared whether or not the element had text, so later
                    // elements fall outside the section again.
                    if (localName.equals("RouteSummary"))
                    {
                        insideSummary = false;
                    } else if (localName.equals("RouteGeometry"))
                    {
                        insideGeometry = false;
                    } else if (localName.equals("RouteInstruction"))
                    {
                        insideRouteInstruction = false;
                        // The instruction is added even if some of its fields were never found in
                        // the response.
                        route.getRouteInstructions().add(curInstr);
                        curInstr = null;
                    }
                }

                @Override
                public void endDocument() throws SAXException
                {

                    // Only logs the collected text; the caller still gets the route that was
                    // built.
                    if (errorMsg != null && !errorMsg.equals(""))
                    {
                        LogWrapper.e("XMLProcessr.processRoute", "error:" + errorMsg);
                    }
                }

            };
            parser.parse(is, handler);
        } catch (Exception e)
        {
            throw APIException.wrapToAPIException(e);
        } finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (Exception e)
                {
                }
            }
        }

        return route;
    }

    /**
     * Builds the RUOKRequest health check with the stateless session and a limit of 10; the body
     * is just the empty request element.
     */
    public static byte[] ruokRequest()
    {
        StringBuffer strBuffer = new StringBuffer(getHeader("RUOKRequest", CONFIG.STATELESS_SESSION_ID, 10));

        strBuffer.append("<xls:RUOKRequest />" + footer);

        return strBuffer.toString().getBytes();
    }

    /**
     * Returns the hostName attribute of the RUOKResponse element, or an empty string when no such
     * element appears. No text buffer is needed because only attributes are read.
     */
    public static String processRUOK(InputStream is) throws APIException
    {


        final StringBuilder host = new StringBuilder();

        try
        {
            SAXParser parser = factory.newSAXParser();
            DefaultHandler handler = new DefaultHandler()
            {

                private String errorMsg = "";

                @Override
                public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
                {


                    if (localName.equals("Error"))
                    {

                        for (int i = 0; i < attributes.getLength(); i++)
                        {
                            errorMsg += attributes.getValue(i);
                            if (i == attributes.getLength() - 1)
                            {
                                errorMsg += ".";
                            } else
                            {
                                errorMsg += ", ";
                            }
                        }
                        throw new RuntimeException(errorMsg);

                    } else if (localName.equals("RUOKResponse"))
                    {
                        // Values are appended, so more than one RUOKResponse element would join
                        // their host names together.
                        host.append(attributes.getValue("", "hostName"));

                    }

                }
            };
            parser.parse(is, handler);
        } catch (Exception e)
        {
            throw APIException.wrapToAPIException(e);
        } finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (Exception e)
                {
                }
            }
        }

        return host.toString();
    }

    /**
     * Builds a PortrayMapRequest for one image of width by height pixels, centred on pos, with the
     * radius converted to metres through rad.toMeters. Unlike mapRequest, it asks for no fixed
     * tile grid, always uses the stateless session, and adds only the traffic overlay when it is
     * enabled.
     */
    public static byte[] staticMapRequest(Position pos, Length rad, int width, int height)
    {
        StringBuffer strBuffer = new StringBuffer(getHeader("PortrayMapRequest", CONFIG.STATELESS_SESSION_ID, 25));
        strBuffer.append("<xls:PortrayMapRequest><xls:Output height=\"");
        strBuffer.append(height + "\" width=\"").append(width + "\" format=\"");
        strBuffer.append(CONFIG.IMAGE_FORMAT + "\"><xls:CenterContext SRS=\"WGS-84\"><xls:CenterPoint><gml:pos>");
        // The Radius unit is fixed to M because the value has already been converted to metres.
        strBuffer.append(pos.toString()).append("</gml:pos></xls:CenterPoint><xls:Radius unit=\"M\">" + rad.toMeters() + "</xls:Radius></xls:CenterContext></xls:Output>");

        if (CONFIG.REAL_TIME_TRAFFIC)
        {
            strBuffer.append("<xls:Overlay><xls:Traffic><xls:FlowReporting/></xls:Traffic></xls:Overlay>");
        }

        strBuffer.append("</xls:PortrayMapRequest>");
        strBuffer.append(footer);

        return strBuffer.toString().getBytes();
    }

    /**
     * Returns the text of the first URL element that is not blank, or an empty string when there
     * is none.
     */
    public static String processStaticMap(InputStream is) throws APIException
    {

        // Stays empty until a URL is found, and that emptiness is how later URL elements are
        // recognised and skipped.
        final StringBuilder url = new StringBuilder();
        try
        {
            SAXParser parser = factory.newSAXParser();
            DefaultHandler handler = new DefaultHandler()
            {

                private String errorMsg = "";
                private StringBuilder strB = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
                {
                    // Cleared at each start tag so a URL's text cannot pick up text left over from
                    // earlier elements.
                    strB.delete(0, strB.length());

                    if (localName.equals("Error"))
                    {

                        for (int i = 0; i < attributes.getLength(); i++)
                        {
                            errorMsg += attributes.getValue(i);
                            if (i == attributes.getLength() - 1)
                            {
                                errorMsg += ".";
                            } else
                            {
                                errorMsg += ", ";
                            }
                        }
                        throw new RuntimeException(errorMsg);

                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) throws
                        SAXException
                {

                    strB.append(ch, start, length);
                }


                @Override
                public void endElement(String uri, String localName, String name) throws
                        SAXException
                {


                    String value = strB.toString().trim();

                    if (!value.equals(""))
                    {
                        if (localName.equals("URL"))
                        {
                            // Only the first non-blank URL is kept; any later URL elements are
                            // ignored.
                            if (url.length() == 0)
                            {
                                url.append(value);
                            }
                        }
                    }
                }

                @Override
                public void endDocument() throws SAXException
                {
                    super.endDocument();


                    // The collected text is only logged; the method still returns whatever URL was
                    // found.
                    if (errorMsg != null && !errorMsg.equals(""))
                    {
                        LogWrapper.e("XMLProcessor.processGeocode", "error:" + errorMsg);
                    }
                }
            };
            parser.parse(is, handler);
        } catch (Exception e)
        {
            throw APIException.wrapToAPIException(e);
        } finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (Exception e)
                {
                }
            }
        }

        // Returns the empty string when the response contained no usable URL.
        return url.toString();
    }
}
