/*
 * Gson deserializer that builds one new Article per call from a JSON object. String fields are
 * read through DeserializerHelper, so a missing or non-primitive field becomes null. It then walks
 * six link groups in a fixed order. Each entry in a group becomes a LinkToReplace holding the
 * entry's original URL and a DeepLink that the Gson context deserializes and that is tagged with
 * the group's singular name. Comments are deserialized as a list through the same context.
 */
package nl.bririlio.fashionchick.model.json.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import nl.bririlio.fashionchick.model.Article;
import nl.bririlio.fashionchick.model.Comment;
import nl.bririlio.fashionchick.model.DeepLink;
import nl.bririlio.fashionchick.model.LinkToReplace;

public class ArticleDeserializer implements JsonDeserializer<Article> {
    /**
     * Pairs the JSON key of a link group with the key of the array nested inside it; for example,
     * PRODUCT reads articleObj.products.product. objectName also becomes the DeepLink type.
     */
    private enum LinkToReplaceType {
        PRODUCT("products", "product"),
        CATEGORY("categories", "category"),
        SHOP("shops", "shop"),
        BRAND("brands", "brand"),
        ARTICLE("newsitems", "newsitem"),
        STYLEGUIDE("styleguides", "styleguide");

        String listName;
        String objectName;

        LinkToReplaceType(String listName, String objectName) {
            this.listName = listName;
            this.objectName = objectName;
        }
    }

    /**
     * Sets the order in which groups are read, and so the order of entries in the link list:
     * products, categories, newsitems, brands, shops, styleguides. This is not the enum's
     * declaration order.
     */
    private static final List<LinkToReplaceType> linkToReplaceTypes = new ArrayList<>();
    static {
        linkToReplaceTypes.add(LinkToReplaceType.PRODUCT);
        linkToReplaceTypes.add(LinkToReplaceType.CATEGORY);
        linkToReplaceTypes.add(LinkToReplaceType.ARTICLE);
        linkToReplaceTypes.add(LinkToReplaceType.BRAND);
        linkToReplaceTypes.add(LinkToReplaceType.SHOP);
        linkToReplaceTypes.add(LinkToReplaceType.STYLEGUIDE);
    }

    @Override
    public Article deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject articleObj = json.getAsJsonObject();
        String id = DeserializerHelper.getStringIfNotNull(articleObj, "id");
        String title = DeserializerHelper.getStringIfNotNull(articleObj, "title");
        String intro = DeserializerHelper.getStringIfNotNull(articleObj, "intro");
        String text = DeserializerHelper.getStringIfNotNull(articleObj, "text");
        String imageURL = DeserializerHelper.getStringIfNotNull(articleObj, "image");
        String publicationDateText = DeserializerHelper.getStringIfNotNull(articleObj, "pubDate");
        String category = DeserializerHelper.getStringIfNotNull(articleObj, "category");
        String blogger = DeserializerHelper.getStringIfNotNull(articleObj, "blogger");

        Article article = new Article();
        article.setId(id);
        article.setTitle(title);
        article.setIntro(intro);
        article.setText(text);
        article.setImageURL(imageURL);
        article.setPublicationDateText(publicationDateText);
        article.setCategory(category);
        article.setBlogger(blogger);

        List<LinkToReplace> linksToReplace = new ArrayList<>();

        for(LinkToReplaceType linkToReplaceType : linkToReplaceTypes) {
            // Unlike the string fields, every group is required. If the group key is absent, get
            // returns null and this throws a NullPointerException. If the group or its inner key
            // holds a different JSON type, Gson's getAs methods throw.
            JsonArray linksToReplaceJsonArray = articleObj.get(linkToReplaceType.listName).getAsJsonObject().get(linkToReplaceType.objectName).getAsJsonArray();
            for(JsonElement linkToReplaceElement : linksToReplaceJsonArray) {
                JsonObject linkToReplaceObj = linkToReplaceElement.getAsJsonObject();
                String originalURL = DeserializerHelper.getStringIfNotNull(linkToReplaceObj, "original");

                LinkToReplace linkToReplace = new LinkToReplace();
                linkToReplace.setOriginalURL(originalURL);

                // The whole entry object, including its "original" key, is handed to the context
                // for DeepLink. setType then sets the type to the group's singular name, such as
                // "newsitem".
                DeepLink deepLink = context.deserialize(linkToReplaceObj, DeepLink.class);
                deepLink.setType(linkToReplaceType.objectName);
                linkToReplace.setDeepLink(deepLink);

                linksToReplace.add(linkToReplace);
            }
        }

        // Comments are also required, at comments.comment, and must be an array. The TypeToken
        // keeps the List<Comment> element type for the context.
        JsonArray commentsObj = articleObj.get("comments").getAsJsonObject().get("comment").getAsJsonArray();
        Type listType = new TypeToken<List<Comment>>() {}.getType();
        List<Comment> comments = context.deserialize(commentsObj, listType);
        article.setComments(comments);

        article.setLinkToReplaceList(linksToReplace);

        return article;
    }
}
