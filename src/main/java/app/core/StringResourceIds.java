/*
 * Maps readable names to integer string resource identifiers held as public static fields. None is
 * final, so values can be reassigned at run time. Because they are not compile-time constants,
 * callers read them from the class rather than having them inlined.
 */
package app.core;

public abstract class StringResourceIds {

	/**
	 * Field order does not follow the numbers: the first two values are larger than every value
	 * that follows.
	 */
	public static int advanced_color_settings = 2131886870;
	public static int builtin_fonts = 2131886906;
	public static int action_description_effect_color_picker = 2131886141;
	public static int all_your_creations_will_still_be_safe = 2131886211;
	public static int allow_location_to_detect_issues = 2131886212;
	public static int allow_location_to_register_to_your_region = 2131886213;
	public static int alternatively_you_can_download_and_buy = 2131886214;
	public static int animation_has_been_applied = 2131886267;
	public static int at = 2131886280;
	public static int at_the_moment_you_do_not_have_any_presets_on_your_account_would_you_like_to_set_this_document_as_a_preset_now = 2131886347;
	public static int billing_error_pending_purchases_disabled = 2131886584;
	public static int can_t_update_to_free_plan_please_edit_the_user_instead = 2131886788;
	public static int category_defaults = 2131886797;
	public static int category_download = 2131886798;
	public static int category_legal = 2131886799;
	public static int category_printing = 2131886800;
	public static int category_support = 2131886801;
	public static int category_upload = 2131886802;
	public static int choose_where_to_store_your_files = 2131886813;
	public static int choose_your_region = 2131886814;
	public static int click_to_choose_your_logo_from_a_project_photo_or_a_previous_upload = 2131886819;
	public static int click_to_refresh_after_editing = 2131886820;
	public static int click_to_set_a_new_width = 2131886828;
	public static int click_upload_image_to_select_the_images_you_want_to_use = 2131886835;
	public static int combined_width_x_height_x_pixels = 2131886836;
	public static int connecting_to_bank = 2131886837;
	public static int copy_colors_from_your_uploaded_logos = 2131886838;
	public static int copy_link_to_clipboard = 2131886839;
}
