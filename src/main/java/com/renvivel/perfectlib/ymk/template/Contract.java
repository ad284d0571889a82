/*
 * Defines the SQLite schema of a template database: each DatabaseTable constant pairs a table name
 * with its CREATE TABLE statement and a collection of CREATE INDEX statements, and the nested
 * classes supply those index lists plus arrays of column names for the same tables. Index
 * statements come from two builders. getCreateIndexCommand names one single-column index by
 * joining an index name and the table name. createIndicesCommand names a possibly multi-column
 * index after its own target. When the enum initializes, each constant reads a static field or
 * method of a nested class, which initializes that class first. Two classes cache their projection
 * arrays in static fields filled on the first call.
 */
package com.renvivel.perfectlib.ymk.template;

import android.provider.BaseColumns;

import com.renvivel.thirdparty.com.google.common.base.Joiner;
import com.renvivel.thirdparty.com.google.common.collect.FluentIterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class Contract
{
	/**
	 * Shared immutable empty list handed to every table constant that creates no index, so those
	 * constants all hold this same instance.
	 */
	private static final List<String> EMPTY_LIST = Collections.emptyList();

	/**
	 * Builds a single-column index statement whose quoted name is indexName, an underscore, then
	 * the table name; for ("index_sku_guid", "Sku", "skuGuid") it returns CREATE INDEX IF NOT
	 * EXISTS 'index_sku_guid_Sku' ON Sku(skuGuid). SQLite index names are shared across the whole
	 * database, so the table suffix keeps equal index names on different tables apart;
	 * ProductMaskList and ProductMaskDetail both pass "index_product_guid". IF NOT EXISTS turns a
	 * repeated run into a no-op instead of an error.
	 */
	@Deprecated
	public static String getCreateIndexCommand(final String indexName, final String tableName, final String column)
	{
		// The column goes in as given, so a comma-separated list here would also produce a
		// multi-column index under the same naming scheme.
		return "CREATE INDEX IF NOT EXISTS '" + indexName + "_" + tableName + "' ON " + tableName + "(" + column + ")";
	}

	/**
	 * Derives the index name from the table and column list, so two calls differ in name exactly
	 * when they differ in table or columns, and no separate name argument can collide. Callers
	 * must pass at least one column: with none, Joiner yields an empty string and the target
	 * becomes Table(), which is not a valid index definition.
	 */
	public static String createIndicesCommand(final String tableName, final String... columns)
	{
		// For ("GenericTag", "Type", "TagGroupId") indexTarget is GenericTag(Type,TagGroupId). The full
		// statement is CREATE INDEX IF NOT EXISTS 'indexing_GenericTag(Type,TagGroupId)' ON
		// GenericTag(Type,TagGroupId).
		final String indexTarget = tableName + "(" + Joiner.on(",").join(columns) + ")";
		// The name is single-quoted, which lets it carry the parentheses and commas copied from
		// the target.
		return "CREATE INDEX IF NOT EXISTS 'indexing_" + indexTarget + "' ON " + indexTarget;
	}

	/**
	 * Returns the varargs array itself; Java builds a new array at each call, so every ALL_COLUMNS
	 * field gets its own array.
	 */
	private static String[] toColumnArray(final String... columns)
	{
		return columns;
	}

	/**
	 * Holds one constant per table; each holds its table name, the full CREATE TABLE text, and the
	 * index statements for that table, with an empty list where a table has none.
	 */
	public enum DatabaseTable
	{
		/**
		 * Because of the UNIQUE clause with ON CONFLICT REPLACE, inserting a row that matches an
		 * existing one on all four of PatternGUID, PaletteGUID, PaletteColorIndex and Source
		 * deletes the old row and inserts the new one under a fresh _id. isDeleted starts at 0
		 * when the insert leaves it out.
		 */
		PATTERN_PALETTE_INFO("PatternPaletteInfo",
			"CREATE TABLE PatternPaletteInfo " +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"PatternGUID TEXT," +
			"PaletteGUID TEXT," +
			"PaletteColorIndex TEXT," +
			"Source TEXT," +
			"Type TEXT," +
			"ColorCount INTEGER," +
			"ColorIntensities TEXT," +
			"Radius TEXT," +
			"HiddenIntensity TEXT," +
			"extra TEXT," +
			"isDeleted INTEGER DEFAULT 0, " +
			"UNIQUE (PatternGUID, PaletteGUID, PaletteColorIndex, Source) ON CONFLICT REPLACE);",
				PatternPaletteInfo.CREATE_INDEX_COMMAND),
		PATTERN_INFO("PatternInfo",
			"CREATE TABLE PatternInfo " +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"GUID TEXT," +
			"PatternType TEXT," +
			"Name TEXT," +
			"ThumbPath TEXT," +
			"Source TEXT," +
			"SupportMode TEXT," +
			"Version REAL," +
			"ColorImagePath TEXT," +
			"ToolImagePath TEXT," +
			"IsNew INTEGER," +
			"SkuGUID TEXT," +
			"ExtraData TEXT," +
			"ExtStr1 TEXT," +
			"ExtStr2 TEXT," +
			"ExtStr3 TEXT," +
			"ExtInt1 INTEGER," +
			"ExtInt2 INTEGER," +
			"ExtInt3 INTEGER," +
			"TextureSupportedMode TEXT," +
			"HiddenInRoom TEXT," +
			"Positions INTEGER);",

				PatternInfo.createIndexCommands
		),
		PALETTE_INFO("PaletteInfo",
			"CREATE TABLE PaletteInfo " +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"GUID TEXT," +
			"ColorSetGUID TEXT," +
			"ColorCount TEXT," +
			"Name TEXT," +
			"Thumbnail TEXT," +
			"Source TEXT," +
			"Version REAL," +
			"PaletteOrder TEXT," +
			"isNew INTEGER," +
			"SkuGUID TEXT," +
			"ExtraData TEXT," +
			"Ext1 TEXT," +
			"Ext2 TEXT," +
			"Ext3 TEXT," +
			"Ext4 TEXT," +
			"Ext5 TEXT);",
				PaletteInfo.createIndexCommands),
		/**
		 * A new row matching an existing (PatternId, MaskOrder) pair replaces it. Rows inserted
		 * without the five Brow columns get 999 in each of them, not NULL.
		 */
		MASK_INFO("MaskInfo",
			"CREATE TABLE MaskInfo " +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"PatternId TEXT," +
			"MaskOrder TEXT," +
			"MaskPath TEXT," +
			"ExtraData TEXT," +
			"Ext_1 TEXT," +
			"Ext_2 TEXT," +
			"ObbPath TEXT," +
			"OccluderPath TEXT, " +
			"HairWarpingStrength INTEGER," +
			"BrowPositionX INTEGER DEFAULT 999," +
			"BrowPositionY INTEGER DEFAULT 999," +
			"BrowThickness INTEGER DEFAULT 999," +
			"BrowCurvature INTEGER DEFAULT 999," +
			"BrowDefinition INTEGER DEFAULT 999, " +
			"UNIQUE (PatternId, MaskOrder) ON CONFLICT REPLACE);",
				MaskInfo.createIndexCommands),
		/**
		 * Carries a uniqueness rule on (PatternId, TattooMaskOrder) with replace-on-conflict but
		 * no extra indexes.
		 */
		TATTOO_MASK_INFO("TattooMaskInfo",
			"CREATE TABLE TattooMaskInfo " +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"PatternId TEXT," +
			"TattooMaskOrder TEXT," +
			"TattoMaskPath TEXT," +
			"ExtraData TEXT," +
			"Ext_1 TEXT," +
			"Ext_2 TEXT, " +
			"UNIQUE (PatternId, TattooMaskOrder) ON CONFLICT REPLACE);",
				EMPTY_LIST),
		COLOR_INFO("ColorInfo",
			"CREATE TABLE ColorInfo " +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"Set_GUID TEXT," +
			"PatternType TEXT," +
			"Color TEXT," +
			"Intensity TEXT," +
			"Source TEXT," +
			"ExtraData TEXT," +
			"Ext_1 TEXT," +
			"Ext_2 TEXT);",
				ColorInfo.createIndexCommands),
		LOOK_INFO("LookInfo",
			"CREATE TABLE LookInfo " +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"GUID TEXT," +
			"Version REAL," +
			"Name TEXT," +
			"Description TEXT," +
			"ThumbImage TEXT," +
			"PreviewImage TEXT," +
			"Source TEXT," +
			"SupportMode TEXT," +
			"IsNew INTEGER," +
			"ExtraData TEXT," +
			"ExtStr1 TEXT," +
			"ExtStr2 TEXT," +
			"ExtStr3 TEXT," +
			"LookType TEXT," +
			"ExtInt1 INTEGER," +
			"ExtInt2 INTEGER," +
			"ExtInt3 INTEGER);",
				LookInfo.createIndexCommands),
		EFFECT_INFO("EffectInfo",
			"CREATE TABLE EffectInfo " +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"GUID TEXT," +
			"PresetGUID TEXT," +
			"PatternGUID TEXT," +
			"EffectType TEXT," +
			"ColorCount TEXT," +
			"ColorSetGUID TEXT," +
			"Intensity TEXT," +
			"ListOrder TEXT," +
			"ExtraData TEXT," +
			"Ext_1 TEXT," +
			"Ext_2 TEXT);",
				EffectInfo.createIndexCommands),
		/**
		 * ON CONFLICT IGNORE works the other way from REPLACE: inserting a second row with an
		 * existing GUID is silently dropped and the first row, with its _id, stays.
		 */
		TEXTURE_INFO("TextureInfo",
			"CREATE TABLE TextureInfo " +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"GUID TEXT," +
			"Thumbnail TEXT," +
			"ExtraData TEXT, " +
			"UNIQUE (GUID) ON CONFLICT IGNORE);",
				TextureInfo.CREATE_INDEX_COMMAND),
		/**
		 * Each (PaletteID, TextureID) pair is kept once; a repeated pair is ignored rather than
		 * replacing the stored row.
		 */
		PALETTE_TEXTURE_INFO("PaletteTextureInfo",
			"CREATE TABLE PaletteTextureInfo " +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"PaletteID TEXT," +
			"TextureID TEXT," +
			"ExtraData TEXT, " +
			"UNIQUE (PaletteID, TextureID) ON CONFLICT IGNORE);",
				PaletteTextureInfo.CREATE_INDEX_COMMAND),
		CATEGORY_METADATA_CACHE("CategoryMetadataCache",
			"CREATE TABLE CategoryMetadataCache " +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"BCid BIGINT," +
			"JsonString TEXT," +
			"Ext_1 TEXT," +
			"Ext_2 TEXT);",
				EMPTY_LIST),
		/**
		 * Its CREATE TABLE text is built by MakeupTemplateFileInfo.getCreateTableCommand, so the
		 * columns of this table are edited there, not in this enum.
		 */
		MAKEUP_TEMPLATE_FILE_INFO("MakeupTemplateFileInfo",
				MakeupTemplateFileInfo.getCreateTableCommand(),
				EMPTY_LIST),
		MAKEUP_ITEM_CACHE("MakeupItemCache",
			"CREATE TABLE MakeupItemCache " +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"MIid BIGINT," +
			"Cid BIGINT," +
			"JsonString TEXT," +
			"Ext_1 TEXT," +
			"Ext_2 TEXT);",
				EMPTY_LIST),
		SKU_METADATA_CACHE("SkuCache",
				"CREATE TABLE SkuCache " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"Skuid BIGINT," +
					"SkuType TEXT," +
					"SkuStartDate BIGINT," +
					"SkuEndDate BIGINT," +
					"JsonString TEXT," +
					"Ext_1 TEXT," +
					"IsDeleted INTEGER DEFAULT 0," +
					"Ext_2 TEXT);",
				EMPTY_LIST),
		/**
		 * Declares no _id column and no key, so SQLite still gives each row its implicit rowid,
		 * and identical rows may be stored more than once.
		 */
		LOOK_CATEGORY_INFO("LookCategoryInfo",
			"CREATE TABLE LookCategoryInfo " +
			"(GUID TEXT," +
			"Type TEXT," +
			"Category TEXT," +
			"ExtStr1 TEXT," +
			"ExtStr2 TEXT," +
			"ExtInt1 INTEGER," +
			"ExtInt2 INTEGER);",
				EMPTY_LIST),
		/**
		 * One row per (Lang, Name) pair; writing the same pair again replaces the stored Value.
		 */
		LOCALIZATION_INFO("LocalizationInfo",
			"CREATE TABLE LocalizationInfo " +
			"(Lang TEXT," +
			"Name TEXT," +
			"Value TEXT," +
			"ExtStr1 TEXT," +
			"ExtStr2 TEXT," +
			"ExtInt1 INTEGER," +
			"ExtInt2 INTEGER, " +
			"UNIQUE (Lang, Name) ON CONFLICT REPLACE);",
				EMPTY_LIST),
		STYLE_INFO("StyleInfo",
				"CREATE TABLE StyleInfo " +
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"GUID TEXT," +
			"ExtraData TEXT," +
			"Ext1 TEXT," +
			"Ext2 TEXT," +
			"Ext3 TEXT," +
			"Ext4 TEXT," +
			"Ext5 TEXT);",
				EMPTY_LIST),
		PALETTE_STYLE_INFO("PaletteStyleInfo",
				"CREATE TABLE PaletteStyleInfo " +
						"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"palette_guid TEXT," +
						"style_guid TEXT," +
						"inner_ratio TEXT," +
						"feather_strength TEXT," +
						"intensity TEXT);",
				EMPTY_LIST),
		/**
		 * Id is a TEXT primary key, so rows are keyed by that string rather than by an
		 * autoincrement id; Size defaults to 0.
		 */
		ID_SYSTEM_INFO("IdSystemInfo",
				"CREATE TABLE IdSystemInfo " +
					"(Id TEXT PRIMARY KEY," +
					"ReferencedIds TEXT, " +
					"Size INTEGER DEFAULT 0)",
						IdSystemInfo.createIndexCommands),
		REFERENCE_ELEMENT_INFO("ReferenceElementInfo",
				"CREATE TABLE ReferenceElementInfo " +
					"(Id TEXT PRIMARY KEY," +
					"ReferencedIds TEXT)",
						ReferenceElementInfo.createIndexCommands),
		/**
		 * Guid, Type and JsonString are NOT NULL with no default, so each insert must supply all
		 * three or it fails; State defaults to 0.
		 */
		CACHE_STRATEGY_FOR_CACHE_FIRST_THEN_UPDATE("CacheStrategyForCacheFirstThenUpdate",
				"CREATE TABLE CacheStrategyForCacheFirstThenUpdate " +
					"(Guid TEXT PRIMARY KEY NOT NULL," +
					"Type TEXT NOT NULL," +
					"JsonString TEXT NOT NULL," +
					"State INTEGER DEFAULT 0);",
						CacheStrategyForCacheFirstThenUpdate.CREATE_INDEX_COMMAND),
		/**
		 * The missing space before the parenthesis gives "CREATE TABLE IdUsage(KeyId", which
		 * SQLite parses the same. The NOT NULL text columns default to the empty string, so an
		 * insert may leave them out without failing.
		 */
		ID_USAGE("IdUsage",
				"CREATE TABLE IdUsage" +
					"(KeyId TEXT PRIMARY KEY NOT NULL DEFAULT ''," +
					"ValueTimestamp INTEGER DEFAULT 0," +
					"ValueType TEXT NOT NULL DEFAULT ''," +
					"ValueFolderPath TEXT NOT NULL DEFAULT ''," +
					"ValueFolderSizeInByte INTEGER DEFAULT 0);",
						IdUsage.CREATE_INDEX_COMMAND),
		SKU_SET("SkuSet",
				"CREATE TABLE SkuSet " +
					"(SkuSetID TEXT NOT NULL PRIMARY KEY," +
					"Type TEXT DEFAULT ''," +
					"Vendor TEXT DEFAULT ''," +
					"CustomerId TEXT DEFAULT ''," +
					"LastModified BIGINT," +
					"MakeupVersion TEXT DEFAULT ''," +
					"Metadata TEXT DEFAULT ''," +
					"IsDeleted INTEGER DEFAULT 0);",
						EMPTY_LIST),
		SKU_SET_ITEM("SkuSetItem",
				"CREATE TABLE SkuSetItem " +
					"(SkuSetId TEXT NOT NULL," +
					"SkuGuid TEXT DEFAULT ''," +
					"ItemGuid TEXT DEFAULT ''," +
					"Metadata TEXT DEFAULT '', " +
					"UNIQUE (SkuSetId, SkuGuid, ItemGuid) ON CONFLICT REPLACE);",
						EMPTY_LIST),
		SKU_SET_SUPPORTED_PATTERN("SkuSetSupportedPattern",
				"CREATE TABLE SkuSetSupportedPattern " +
					"(SkuSetId TEXT NOT NULL," +
					"PatternGuid TEXT DEFAULT ''," +
					"Metadata TEXT DEFAULT '', " +
					"UNIQUE (SkuSetId, PatternGuid) ON CONFLICT REPLACE);",
						EMPTY_LIST),
		/**
		 * skuId, lastModified and customerId default to -1 when not supplied. A second row with
		 * the same skuGuid replaces the first, so skuGuid identifies a row.
		 */
		SKU("Sku",
				"CREATE TABLE Sku " +
						"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"skuId BIGINT DEFAULT -1," +
						"skuGuid TEXT NOT NULL," +
						"name TEXT," +
						"longName TEXT," +
						"isDefault INTEGER DEFAULT 0," +
						"vendor TEXT," +
						"startDate BIGINT," +
						"endDate BIGINT," +
						"featureType TEXT," +
						"featureSubtype TEXT," +
						"lastModified INTEGER DEFAULT -1," +
						"info TEXT," +
						"customerId BIGINT DEFAULT -1," +
						"isDeleted INTEGER DEFAULT 0," +
						"extraInfo TEXT," +
						"hidden TEXT," +
						"UNIQUE (skuGuid) ON CONFLICT REPLACE);",
				Sku.createIndexCommands),
		/**
		 * This UNIQUE clause names no conflict action, so SQLite's default ABORT applies:
		 * inserting an existing (skuGuid, itemGuid) pair fails instead of replacing. The NOT NULL
		 * columns from itemThumbnailPath to itemLongName have no defaults and must all be supplied
		 * on insert.
		 */
		SKU_ITEM("SkuItem",
				"CREATE TABLE SkuItem " +
						"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"itemGuid TEXT," +
						"skuGuid TEXT," +
						"isHot INTEGER DEFAULT 0," +
						"freeSampleUrl TEXT," +
						"shoppingUrl TEXT," +
						"moreInfoUrl TEXT," +
						"itemDescription TEXT," +
						"customerInfo TEXT," +
						"isDeleted INTEGER DEFAULT 0," +
						"itemThumbnailPath TEXT NOT NULL," +
						"itemThumbnailIndexedPath TEXT NOT NULL," +
						"itemPaletteThumbnail TEXT NOT NULL," +
						"displayColorList TEXT NOT NULL," +
						"colorNumber TEXT NOT NULL," +
						"itemName TEXT NOT NULL," +
						"itemLongName TEXT NOT NULL," +
						"isIntensitySliderHidden INTEGER DEFAULT 0," +
						"isRadiusSliderHidden INTEGER DEFAULT 0," +
						"isHiddenIntensitySliderHidden INTEGER DEFAULT 0," +
						"isShineIntensitySliderHidden TEXT," +
						"extraData TEXT," +
						"UNIQUE (skuGuid,itemGuid));",
				SkuItem.createIndexCommands),
		PRODUCT_MASK_LIST("ProductMaskList",
				"CREATE TABLE ProductMaskList " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"productGuid TEXT," +
					"lastModified INTEGER," +
					"featureType TEXT," +
					"UNIQUE (productGuid) ON CONFLICT REPLACE);",
						ProductMaskList.createIndexCommands),
		PRODUCT_MASK_DETAILS("ProductMaskDetail",
				"CREATE TABLE ProductMaskDetail " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"productGuid TEXT," +
					"skuGuid TEXT," +
					"lastModified INTEGER," +
					"featureType TEXT," +
					"UNIQUE (productGuid,skuGuid) ON CONFLICT REPLACE);",
						ProductMaskDetail.createIndexCommands),
		/**
		 * A row is identified by the (url, referenceId) pair; storing the same url for another
		 * referenceId keeps both rows. size defaults to 0.
		 */
		DOWNLOAD_IMAGE("DownloadImage",
				"CREATE TABLE DownloadImage " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"url TEXT," +
					"path TEXT," +
					"referenceId TEXT," +
					"type TEXT," +
					"size INTEGER DEFAULT 0," +
					"UNIQUE (url,referenceId) ON CONFLICT REPLACE);",
						DownloadImage.createIndexCommands),
		HAIR_CARE_PRODUCT("HairCareProduct",
				"CREATE TABLE HairCareProduct" +
					" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"Guid TEXT NOT NULL," +
					"Type TEXT," +
					"ProductId TEXT NOT NULL," +
					"Category TEXT," +
					"CustomerId INTEGER," +
					"Vendor TEXT," +
					"ExpiredDate TEXT," +
					"LastModified INTEGER," +
					"ProductLastModified INTEGER," +
					"MakeupVersion TEXT," +
					"Metadata TEXT," +
					"UNIQUE (ProductId) ON CONFLICT REPLACE);",
						HairCareProduct.createIndexCommands),
		GENERIC_TAG_GROUP("GenericTagGroup",
				"CREATE TABLE GenericTagGroup " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"Type TEXT NOT NULL," +
					"Id INTEGER," +
					"Name TEXT," +
					"IsFreeTag INTEGER," +
					"UNIQUE (Type,Id) ON CONFLICT REPLACE);",
						GenericTagGroup.createIndexCommands),
		GENERIC_TAG("GenericTag",
				"CREATE TABLE GenericTag " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"Type TEXT NOT NULL," +
					"TagGroupId INTEGER," +
					"Id INTEGER," +
					"Name TEXT," +
					"ImgURL TEXT," +
					"UNIQUE (Type,Id) ON CONFLICT REPLACE);",
						GenericTag.createIndexCommands),
		GENERIC_TAG_GUID("GenericTagGuid",
				"CREATE TABLE GenericTagGuid " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"Type TEXT NOT NULL," +
					"SubType TEXT NOT NULL," +
					"TagId INTEGER," +
					"Is3d INTEGER," +
					"Guid TEXT NOT NULL," +
					"UNIQUE (Type,TagId,Guid) ON CONFLICT REPLACE);",
						GenericTagGuid.createIndexCommands),
		SKIN_CARE_PRODUCT("SkinCareProduct",
				"CREATE TABLE SkinCareProduct" +
					" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"ProductId TEXT NOT NULL," +
					"Payload TEXT," +
					"LastModified INTEGER," +
					"UNIQUE (ProductId) ON CONFLICT REPLACE);",
						SkinCareProduct.createIndexCommands),
		SKIN_CARE_PRODUCT_RELATION("SkinCareProductRelation",
				"CREATE TABLE SkinCareProductRelation " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"ProductId TEXT NOT NULL," +
					"ReferencedId TEXT NOT NULL," +
					"UNIQUE (ProductId,ReferencedId) ON CONFLICT REPLACE);",
						SkinCareProductRelation.createIndexCommands),
		SKIN_CARE_3_PRODUCT("SkinCare3Product",
				"CREATE TABLE SkinCare3Product" +
					" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"ProductId TEXT NOT NULL," +
					"Payload TEXT," +
					"LastModified INTEGER," +
					"UNIQUE (ProductId) ON CONFLICT REPLACE);",
						SkinCare3Product.createIndexCommands),
		SKIN_CARE_3_PRODUCT_RELATION("SkinCare3ProductRelation",
				"CREATE TABLE SkinCare3ProductRelation " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"ProductId TEXT NOT NULL," +
					"ReferencedId TEXT NOT NULL," +
					"UNIQUE (ProductId,ReferencedId) ON CONFLICT REPLACE);",
						SkinCare3ProductRelation.createIndexCommands),
		/**
		 * The constant name differs from the table it creates: tableName and the SQL both use
		 * ConditionalInfo, where a new GUID replaces any stored row.
		 */
		SHADE_FINDER_TONE_MAPPING("ConditionalInfo",
				"CREATE TABLE ConditionalInfo" +
					" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"GUID TEXT NOT NULL," +
					"Info TEXT," +
					"UNIQUE (GUID) ON CONFLICT REPLACE);",
						ConditionalInfo.createIndexCommands)
		;

		/**
		 * Name as used in SQL; for SHADE_FINDER_TONE_MAPPING it is "ConditionalInfo".
		 */
		public final String tableName;
		public final String createTableCommand;
		/**
		 * Holds either the shared empty list, a Collections.singletonList or an Arrays.asList,
		 * none of which can grow, so new indexes have to be added where each list is built.
		 */
		public final Collection<String> createIndexCommand;

		/**
		 * Stores the three references as given; the lists are not copied.
		 */
		DatabaseTable(final String tableName, final String createTableCommand, final Collection<String> createIndexCommand)
		{
			this.tableName = tableName;
			this.createTableCommand = createTableCommand;
			this.createIndexCommand = createIndexCommand;
		}
	}

	/**
	 * Its one index is built with createIndicesCommand, giving CREATE INDEX IF NOT EXISTS
	 * 'indexing_ConditionalInfo(GUID)' ON ConditionalInfo(GUID). ALL_COLUMNS leaves out _id.
	 */
	public static final class ConditionalInfo
	{
		static final List<String> createIndexCommands =
				Collections.singletonList
				(
					createIndicesCommand
					(
						"ConditionalInfo",
						"GUID"
					)
				);

		public static final String[] ALL_COLUMNS =
		toColumnArray
		(
			"GUID",
			"Info"
		);
	}

	/**
	 * The two-column index covers the same columns as the table's UNIQUE clause, in the same
	 * order, so lookups by ProductId alone or by both columns can use it.
	 */
	public static final class SkinCareProductRelation
	{
		static final List<String> createIndexCommands =
				Collections.singletonList
				(
					createIndicesCommand
					(
						"SkinCareProductRelation",
						"ProductId",
						"ReferencedId"
					)
				);

		public static final String[] ALL_COLUMNS =
				toColumnArray
				(
					"ProductId",
					"ReferencedId"
				);
	}

	/**
	 * Same shape as SkinCareProductRelation, pointed at the SkinCare3 table; the index is named
	 * 'indexing_SkinCare3ProductRelation(ProductId,ReferencedId)'.
	 */
	public static final class SkinCare3ProductRelation
	{
		static final List<String> createIndexCommands =
				Collections.singletonList
				(
					createIndicesCommand
					(
						"SkinCare3ProductRelation",
						"ProductId",
						"ReferencedId"
					)
				);

		public static final String[] ALL_COLUMNS =
				toColumnArray
				(
					"ProductId",
					"ReferencedId"
				);
	}

	/**
	 * Indexed on ProductId alone, the column its UNIQUE clause is on.
	 */
	public static final class SkinCare3Product
	{
		static final List<String> createIndexCommands =
				Collections.singletonList
				(
					createIndicesCommand
					(
						"SkinCare3Product",
						"ProductId"
					)
				);

		public static final String[] ALL_COLUMNS =
				toColumnArray
				(
					"ProductId",
					"Payload",
					"LastModified"
				);
	}

	public static final class SkinCareProduct
	{
		static final List<String> createIndexCommands =
				Collections.singletonList
				(
					createIndicesCommand
					(
						"SkinCareProduct",
						"ProductId"
					)
				);

		public static final String[] ALL_COLUMNS =
				toColumnArray
				(
					"ProductId",
					"Payload",
					"LastModified"
				);
	}

	/**
	 * The index covers Type, SubType, TagId and Is3d in that order, so a query can use it for any
	 * leading run of those columns, such as Type alone or Type with SubType; Guid is not in it.
	 */
	public static final class GenericTagGuid
	{
		static final List<String> createIndexCommands =
				Collections.singletonList
				(
					createIndicesCommand
					(
						"GenericTagGuid",
						"Type",
						"SubType",
						"TagId",
						"Is3d"
					)
				);

		public static final String[] ALL_COLUMNS =
				toColumnArray
				(
					"Type",
					"SubType",
					"TagId",
					"Is3d",
					"Guid"
				);
	}

	/**
	 * Indexed on (Type, TagGroupId), while the table's uniqueness is on (Type, Id).
	 */
	public static final class GenericTag
	{
		static final List<String> createIndexCommands =
				Collections.singletonList
				(
					createIndicesCommand
						(
							"GenericTag",
							"Type",
							"TagGroupId"
						)
				);

		public static final String[] ALL_COLUMNS =
				toColumnArray
				(
					"Type",
					"TagGroupId",
					"Id",
					"Name",
					"ImgURL"
				);
	}

	public static final class GenericTagGroup
	{
		static final List<String> createIndexCommands =
				Collections.singletonList
				(
					createIndicesCommand
					(
						"GenericTagGroup",
						"Type"
					)
				);

		public static final String[] ALL_COLUMNS =
				toColumnArray
				(
					"Type",
					"Id",
					"Name",
					"IsFreeTag"
				);
	}

	/**
	 * Uses the older single-column builder, which yields an index named
	 * 'index_hair_care_product_guid_HairCareProduct' on Guid, while uniqueness is on ProductId.
	 */
	public static final class HairCareProduct
	{
		static final List<String> createIndexCommands =
			Collections.singletonList
			(
				getCreateIndexCommand
				(
					"index_hair_care_product_guid",
					"HairCareProduct",
					"Guid"
				)
			);

		public static final String[] ALL_COLUMNS =
			toColumnArray
			(
				"Guid",
				"Type",
				"ProductId",
				"Category",
				"CustomerId",
				"Vendor",
				"ExpiredDate",
				"LastModified",
				"ProductLastModified",
				"MakeupVersion",
				"Metadata"
			);
	}

	/**
	 * Three separate single-column indexes, one each on url, referenceId and type, with names
	 * suffixed by _DownloadImage.
	 */
	public static final class DownloadImage
	{
		static final List<String> createIndexCommands =
			Arrays.asList
			(
				getCreateIndexCommand
				(
					"index_downloaded_image_url",
					"DownloadImage",
					"url"
				),
				getCreateIndexCommand
				(
					"index_downloaded_image_reference_id",
					"DownloadImage",
					"referenceId"
				),
				getCreateIndexCommand
				(
					"index_downloaded_image_type",
					"DownloadImage",
					"type"
				)
			);

		public static final String[] ALL_COLUMNS =
			toColumnArray
			(
				"url",
				"path",
				"referenceId",
				"type",
				"size"
			);
	}

	/**
	 * The names come out as 'index_product_guid_ProductMaskDetail' and
	 * 'index_feature_type_ProductMaskDetail', distinct from the matching ProductMaskList ones only
	 * because of the table suffix.
	 */
	public static final class ProductMaskDetail
	{
		static final List<String> createIndexCommands =
			Arrays.asList
			(
				getCreateIndexCommand
				(
					"index_product_guid",
					"ProductMaskDetail",
					"productGuid"
				),
				getCreateIndexCommand
				(
					"index_feature_type",
					"ProductMaskDetail",
					"featureType"
				)
			);

		public static final String[] ALL_COLUMNS =
			toColumnArray
			(
				"productGuid",
				"skuGuid",
				"lastModified",
				"featureType"
			);
	}

	/**
	 * Uses the same index base names as ProductMaskDetail; the table suffix makes them
	 * 'index_product_guid_ProductMaskList' and 'index_feature_type_ProductMaskList'.
	 */
	public static final class ProductMaskList
	{
		static final List<String> createIndexCommands =
			Arrays.asList
			(
				getCreateIndexCommand
				(
					"index_product_guid",
					"ProductMaskList",
					"productGuid"
				),
				getCreateIndexCommand
				(
					"index_feature_type",
					"ProductMaskList",
					"featureType"
				)
			);

		public static final String[] ALL_COLUMNS =
			toColumnArray
			(
				"productGuid",
				"lastModified",
				"featureType"
			);
	}

	/**
	 * Implements BaseColumns only to gain its _ID and _COUNT constants. getAllColumns returns a
	 * new array on each call, so a caller may change it without affecting other callers.
	 */
	public static final class SkuSetSupportedPattern implements BaseColumns
	{
		public static String[] getAllColumns()
		{
			return new String[]
			{
				"SkuSetId",
				"PatternGuid",
				"Metadata"
			};
		}
	}

	public static final class SkuSetItem implements BaseColumns
	{
		public static String[] getAllColumns()
		{
			return new String[]
			{
				"SkuSetId",
				"SkuGuid",
				"ItemGuid",
				"Metadata"
			};
		}
	}

	/**
	 * The eight names cover every column of the SkuSet table.
	 */
	public static final class SkuSet implements BaseColumns
	{
		public static String[] getAllColumns()
		{
			return new String[]
			{
				"SkuSetID",
				"Type",
				"Vendor",
				"CustomerId",
				"LastModified",
				"MakeupVersion",
				"Metadata",
				"IsDeleted"
			};
		}
	}

	/**
	 * Holds only an index statement on KeyId, the table's primary key column.
	 */
	public static class IdUsage implements BaseColumns
	{
		public static final List<String> CREATE_INDEX_COMMAND =
			Collections.singletonList
			(
				getCreateIndexCommand
				(
					"index_id_usage",
					"IdUsage",
					"KeyId"
				)
			);
	}

	public static final class CacheStrategyForCacheFirstThenUpdate implements BaseColumns
	{
		public static final List<String> CREATE_INDEX_COMMAND =
			Collections.singletonList
			(
				getCreateIndexCommand
				(
					"index_cache_strategy_for_cache_first_then_update",
					"CacheStrategyForCacheFirstThenUpdate",
					"Guid"
				)
			);
	}

	/**
	 * getAllColumns returns both columns of the table, newly allocated on each call.
	 */
	public static class ReferenceElementInfo implements BaseColumns
	{
		static final List<String> createIndexCommands =
			Collections.singletonList
			(
				getCreateIndexCommand
				(
					"index_reference_element_id",
					"ReferenceElementInfo",
					"Id"
				)
			);

		public static String[] getAllColumns()
		{
			return new String[]
			{
				"Id",
				"ReferencedIds"
			};
		}
	}

	/**
	 * The trailing comma after "Size" is allowed in a Java array initializer and adds no element;
	 * the array has three names.
	 */
	public static class IdSystemInfo implements BaseColumns
	{
		static final List<String> createIndexCommands =
			Collections.singletonList
			(
				getCreateIndexCommand
				(
					"index_id_system_id",
					"IdSystemInfo",
					"Id"
				)
			);

		public static String[] getAllColumns()
		{
			return new String[]
			{
				"Id",
				"ReferencedIds",
				"Size",
			};
		}
	}

	/**
	 * Built once when the class initializes: FluentIterable copies the 21 names into a String
	 * array in the order given. It covers every SkuItem column except _id.
	 */
	public static final class SkuItem
	{
		public static final String[] ALL_COLUMNS =
			FluentIterable.of
			(
				"itemGuid",
				"skuGuid",
				"isHot",
				"freeSampleUrl",
				"shoppingUrl",
				"moreInfoUrl",
				"itemDescription",
				"customerInfo",
				"isDeleted",
				"itemThumbnailPath",
				"itemThumbnailIndexedPath",
				"itemPaletteThumbnail",
				"displayColorList",
				"colorNumber",
				"itemName",
				"itemLongName",
				"isIntensitySliderHidden",
				"isRadiusSliderHidden",
				"isHiddenIntensitySliderHidden",
				"isShineIntensitySliderHidden",
				"extraData"
			)
			.toArray(String.class);

		/**
		 * Two single-column indexes, on itemGuid and skuGuid, in addition to the composite UNIQUE
		 * on (skuGuid, itemGuid).
		 */
		static final List<String> createIndexCommands =
			Arrays.asList
			(
				getCreateIndexCommand
				(
					"index_sku_item_guid",
					"SkuItem",
					"itemGuid"
				),
				getCreateIndexCommand
				(
					"index_sku_item_sku_guid",
					"SkuItem",
					"skuGuid"
				)
			);
	}

	public static final class Sku
	{
		static final List<String> createIndexCommands =
			Collections.singletonList
			(
				getCreateIndexCommand
				(
					"index_sku_guid",
					"Sku",
					"skuGuid"
				)
			);

		/**
		 * Sixteen names, matching the Sku table minus _id, collected once at class initialization.
		 */
		public static final String[] ALL_COLUMNS =
			FluentIterable.of
			(
				"skuId",
				"skuGuid",
				"name",
				"longName",
				"isDefault",
				"vendor",
				"startDate",
				"endDate",
				"featureType",
				"featureSubtype",
				"lastModified",
				"info",
				"customerId",
				"isDeleted",
				"extraInfo",
				"hidden"
			)
			.toArray(String.class);
	}

	/**
	 * getProjection builds the array once and stores it in projectionCache; each later call
	 * returns that same array, so changing an element changes what every later caller sees. The
	 * five names leave out _id.
	 */
	public static final class MakeupItemCache implements BaseColumns
	{
		private static String[] projectionCache = null;

		public static String[] getProjection()
		{
			// Without synchronization, two first callers on different threads can each build an
			// array; the field keeps whichever was written last, and both arrays hold equal
			// contents.
			if (projectionCache != null)
			{
				return projectionCache;
			}
			List<String> columns = new ArrayList<>();
			columns.add("MIid");
			columns.add("Cid");
			columns.add("JsonString");
			columns.add("Ext_1");
			columns.add("Ext_2");
			// toArray with an empty array allocates a right-sized String array, here of length 5.
			projectionCache = columns.toArray(new String[0]);

			return projectionCache;
		}
	}

	public static final class MakeupTemplateFileInfo implements BaseColumns
	{
		/**
		 * Includes _id, so the table has 13 columns while getProjection returns the 12 without
		 * _id.
		 */
		private static String getColumnDefinitions()
		{
			return  "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"Tid BIGINT," +
					"GUID TEXT," +
					"Stamp BIGINT," +
					"FolderPath TEXT," +
					"TemplateType INT," +
					"PublishDate BIGINT," +
					"ExpiredDate BIGINT," +
					"IsNew INT," +
					"Ext_1 TEXT," +
					"Ext_2 TEXT," +
					"Ext_3 INT," +
					"Ext_4 INT";
		}

		private static String[] projectionCache = null;

		/**
		 * Wraps the column definitions in a CREATE TABLE statement;
		 * DatabaseTable.MAKEUP_TEMPLATE_FILE_INFO calls this during enum initialization.
		 */
		public static String getCreateTableCommand()
		{
			return "CREATE TABLE MakeupTemplateFileInfo (" + MakeupTemplateFileInfo.getColumnDefinitions() + ");";
		}

		/**
		 * Fills projectionCache on the first call and returns the same array afterwards, following
		 * the same pattern as MakeupItemCache.getProjection.
		 */
		public static String[] getProjection()
		{
			if (projectionCache != null)
			{
				return projectionCache;
			}
			List<String> columns = new ArrayList<>();
			columns.add("Tid");
			columns.add("GUID");
			columns.add("Stamp");
			columns.add("FolderPath");
			columns.add("TemplateType");
			columns.add("PublishDate");
			columns.add("ExpiredDate");
			columns.add("IsNew");
			columns.add("Ext_1");
			columns.add("Ext_2");
			columns.add("Ext_3");
			columns.add("Ext_4");
			projectionCache = columns.toArray(new String[0]);

			return projectionCache;
		}
	}

	public static final class PaletteStyleInfo implements BaseColumns
	{
		public static String[] getAllColumns()
		{
			return new String[]
			{
					"palette_guid",
					"style_guid",
					"inner_ratio",
					"feather_strength",
					"intensity"

			};
		}
	}

	public static final class StyleInfo implements BaseColumns
	{
		public static String[] getAllColumns()
		{
			return new String[]
			{
					"GUID",
					"ExtraData",
					"Ext1",
					"Ext2",
					"Ext3",
					"Ext4",
					"Ext5"
			};
		}
	}

	/**
	 * Three single-column indexes on the three leading columns of the table's UNIQUE clause;
	 * Source, the fourth, is not indexed on its own.
	 */
	public static class PatternPaletteInfo implements BaseColumns
	{
		public static final List<String> CREATE_INDEX_COMMAND =
			Arrays.asList
			(
				getCreateIndexCommand
				(
					"index_pattern_palette_pattern_guid",
					"PatternPaletteInfo",
					"PatternGUID"
				),
				getCreateIndexCommand
				(
					"index_pattern_palette_palette_guid",
					"PatternPaletteInfo",
					"PaletteGUID"
				),
				getCreateIndexCommand
				(
					"index_pattern_palette_palette_color_index",
					"PatternPaletteInfo",
					"PaletteColorIndex"
				)
			);

		/**
		 * Eleven names, matching the table minus _id, including isDeleted.
		 */
		public static String[] getAllColumns()
		{
			return new String[]
			{
				"PatternGUID",
				"PaletteGUID",
				"PaletteColorIndex",
				"Source",
				"Type",
				"ColorCount",
				"ColorIntensities",
				"Radius",
				"HiddenIntensity",
				"extra",
				"isDeleted"
			};
		}
	}

	public static final class PatternInfo implements BaseColumns
	{
		static final List<String> createIndexCommands =
			Arrays.asList
			(
				getCreateIndexCommand
				(
					"index_pattern_guid",
					"PatternInfo",
					"GUID"
				),
				getCreateIndexCommand
				(
					"index_pattern_type",
					"PatternInfo",
					"PatternType"
				),
				getCreateIndexCommand
				(
					"index_pattern_sku_guid",
					"PatternInfo",
					"SkuGUID"
				)
			);

		public static String[] getAllColumns()
		{
			return new String[]
			{
				"GUID",
				"PatternType",
				"Name",
				"ThumbPath",
				"Source",
				"SupportMode",
				"Version",
				"ColorImagePath",
				"ToolImagePath",
				"IsNew",
				"SkuGUID",
				"ExtraData",
				"ExtStr1",
				"ExtStr2",
				"ExtStr3",
				"ExtInt1",
				"ExtInt2",
				"ExtInt3",
				"TextureSupportedMode",
				"HiddenInRoom",
				"Positions",
			};
		}
	}

	/**
	 * Indexes PaletteID and TextureID separately, so lookups by either side of the pair can use an
	 * index.
	 */
	public static final class PaletteTextureInfo implements BaseColumns
	{
		public static final List<String> CREATE_INDEX_COMMAND =
			Arrays.asList
			(
				getCreateIndexCommand
				(
					"index_palette_texture_palette_guid",
					"PaletteTextureInfo",
					"PaletteID"
				),
				getCreateIndexCommand
				(
					"index_palette_texture_texture_guid",
					"PaletteTextureInfo",
					"TextureID"
				)
			);

		/**
		 * Begins with _ID, which BaseColumns defines as "_id", and lists TextureID before
		 * PaletteID, the reverse of the table; code reading a cursor by position must follow this
		 * order.
		 */
		public static String[] getAllColumns()
		{
			return new String[]
			{
				_ID,
				"TextureID",
				"PaletteID",
				"ExtraData"
			};
		}
	}

	public static final class TextureInfo implements BaseColumns
	{
		public static final List<String> CREATE_INDEX_COMMAND =
			Collections.singletonList
			(
				getCreateIndexCommand
				(
					"index_texture_guid",
					"TextureInfo",
					"GUID"
				)
			);

		/**
		 * Includes _ID first, so cursor position 0 is the row id and GUID is at 1.
		 */
		public static String[] getAllColumns()
		{
			return new String[]
			{
				_ID,
				"GUID",
				"Thumbnail",
				"ExtraData"
			};
		}
	}

	public static final class EffectInfo implements BaseColumns
	{
		/**
		 * Indexes PresetGUID and PatternGUID; the GUID column itself is not indexed here.
		 */
		static final List<String> createIndexCommands =
			Arrays.asList
			(
				getCreateIndexCommand
				(
					"index_effect_preset_guid",
					"EffectInfo",
					"PresetGUID"
				),
				getCreateIndexCommand
				(
					"index_effect_pattern_guid",
					"EffectInfo",
					"PatternGUID"
				)
			);

		public static String[] getAllColumns()
		{
			return new String[]
			{
				"GUID",
				"PresetGUID",
				"PatternGUID",
				"EffectType",
				"ColorCount",
				"ColorSetGUID",
				"Intensity",
				"ListOrder",
				"ExtraData",
				"Ext_1",
				"Ext_2"
			};
		}
	}

	public static final class PaletteInfo implements BaseColumns
	{
		/**
		 * The second index, named 'index_palette_type_PaletteInfo', is built on the Ext1 column.
		 */
		static final List<String> createIndexCommands =
			Arrays.asList
			(
				getCreateIndexCommand
				(
					"index_palette_guid",
					"PaletteInfo",
					"GUID"
				),
				getCreateIndexCommand
				(
					"index_palette_type",
					"PaletteInfo",
					"Ext1"
				),
				getCreateIndexCommand
				(
					"index_palette_sku_guid",
					"PaletteInfo",
					"SkuGUID"
				)
			);

		/**
		 * Sixteen names; the trailing comma adds no element.
		 */
		public static String[] getAllColumns()
		{
			return new String[]
			{
				"GUID",
				"ColorSetGUID",
				"ColorCount",
				"Name",
				"Thumbnail",
				"Source",
				"Version",
				"PaletteOrder",
				"isNew",
				"SkuGUID",
				"ExtraData",
				"Ext1",
				"Ext2",
				"Ext3",
				"Ext4",
				"Ext5",
			};
		}
	}

	/**
	 * The single index is on PatternId, the leading column of the (PatternId, MaskOrder) UNIQUE
	 * clause.
	 */
	public static final class MaskInfo implements BaseColumns
	{
		static final List<String> createIndexCommands =
			Collections.singletonList
			(
				getCreateIndexCommand
				(
					"index_mask_pattern_id",
					"MaskInfo",
					"PatternId"
				)
			);

		/**
		 * Fourteen names in table order, without _id, ending with the five Brow columns.
		 */
		public static String[] getAllColumns()
		{
			return new String[]
			{
				"PatternId",
				"MaskOrder",
				"MaskPath",
				"ExtraData",
				"Ext_1",
				"Ext_2",
				"ObbPath",
				"OccluderPath",
				"HairWarpingStrength",
				"BrowPositionX",
				"BrowPositionY",
				"BrowThickness",
				"BrowCurvature",
				"BrowDefinition"
			};
		}
	}

	/**
	 * The path column is spelled TattoMaskPath, as in the table, while the order column is
	 * TattooMaskOrder; names must match the table exactly.
	 */
	public static final class TattooMaskInfo implements BaseColumns
	{
		public static String[] getAllColumns()
		{
			return new String[]
			{
				"PatternId",
				"TattooMaskOrder",
				"TattoMaskPath",
				"ExtraData",
				"Ext_1",
				"Ext_2"
			};
		}
	}

	/**
	 * Indexed only on Set_GUID; the array returned below holds eight names, since the trailing
	 * comma adds none.
	 */
	public static final class ColorInfo implements BaseColumns
	{
		static final List<String> createIndexCommands =
			Collections.singletonList
			(
				getCreateIndexCommand
				(
					"index_color_set_guid",
					"ColorInfo",
					"Set_GUID"
				)
			);

		public static String[] getAllColumns()
		{
			return new String[]
			{
				"Set_GUID",
				"PatternType",
				"Color",
				"Intensity",
				"Source",
				"ExtraData",
				"Ext_1",
				"Ext_2",
			};
		}
	}

	public static final class LookInfo implements BaseColumns
	{
		static final List<String> createIndexCommands =
			Collections.singletonList
			(
				getCreateIndexCommand
				(
					"index_look_guid",
					"LookInfo",
					"GUID"
				)
			);

		/**
		 * Seventeen names covering every LookInfo column except _id, newly allocated on each call.
		 */
		public static String[] getAllColumns()
		{
			return new String[]
			{
				"GUID",
				"Version",
				"Name",
				"Description",
				"ThumbImage",
				"PreviewImage",
				"Source",
				"SupportMode",
				"IsNew",
				"ExtraData",
				"ExtStr1",
				"ExtStr2",
				"ExtStr3",
				"LookType",
				"ExtInt1",
				"ExtInt2",
				"ExtInt3",
			};
		}
	}
}
