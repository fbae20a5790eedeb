/*
 * Sorts a chat message into a conversation type by testing it against keyword regexes in a fixed
 * order and returning the first type that matches. Each pattern is wrapped in .* because
 * String.matches must match the whole message. A message with keywords from several groups
 * therefore goes to the earliest group, and one that matches nothing is GENERAL.
 */
package ir.eldevel.rasoulitrading.utils;

import ir.eldevel.rasoulitrading.model.Message;

public class MessageClassifier {

    public static Message.ConversationType classifyMessage(String message) {
        // Null, empty or whitespace-only input returns GENERAL before any regex runs.
        if (message == null || message.trim().isEmpty()) {
            return Message.ConversationType.GENERAL;
        }

        // Lower-casing changes only cased scripts such as Latin; Persian keywords pass through as
        // they are.
        String cleanMessage = message.toLowerCase().trim();

        // سلام و احوال پرسی
        if (cleanMessage.matches(".*\\b(سلام|درود|خوبی|چطوری|هی|سلامتی|علیک|الو|خوش\\s*آمدید)\\b.*")) {
            return Message.ConversationType.GREETING;
        }

        // استعلام خرید شخصی
        if (cleanMessage.matches(".*\\b(چقدر\\s+\\S+\\s+خریدم|چقدر\\s+خریدم|تعداد\\s+خرید|حجم\\s+خرید|چقدر\\s+خریداری\\s+کردم)\\b.*")) {
            return Message.ConversationType.PURCHASE_INQUIRY;
        }

        // استعلام موجودی
        if (cleanMessage.matches(".*\\b(موجودی|موجود|تعداد|چند\\s*تا|چند\\s*عدد|موجود\\s*است)\\b.*")) {
            return Message.ConversationType.STOCK_INQUIRY;
        }

        // استعلام گران‌ترین/ارزان‌ترین - با فیلتر
        if (cleanMessage.matches(".*\\b(گران\\s*ترین|ارزان\\s*ترین|پرفروش\\s*ترین|پرطرفدار\\s*ترین|بهترین|برترین)\\b.*") &&
                cleanMessage.matches(".*\\b(دسته|گروه|برند)\\b.*")) {
            return Message.ConversationType.PRODUCT_RANKING_FILTERED;
        }

        // استعلام دسته‌بندی
        if (cleanMessage.matches(".*\\b(دسته|دسته\\s*بندی|گروه|کد\\s*گروه|لیست\\s*دسته)\\b.*")) {
            return Message.ConversationType.CATEGORY_INQUIRY;
        }

        // استعلام برند
        if (cleanMessage.matches(".*\\b(برند|مارک|شرکت|سازنده|لیست\\s*برند)\\b.*")) {
            return Message.ConversationType.BRAND_INQUIRY;
        }

        // استعلام قیمت/محصول
        if (cleanMessage.matches(".*\\b(قیمت|چنده|چقدر|موجود|دارید|دارین|هست|داره|قیمتش|قیمت\\s+چند|لیست\\s+\\w+|انواع\\s+\\w+|جستجو|پیدا\\s+کن)\\b.*")) {
            return Message.ConversationType.PRODUCT_INQUIRY;
        }

        // استعلام سفارشات
        if (cleanMessage.matches(".*\\b(سفارش|آخرین\\s+خرید|خرید\\s+قبلی|لیست\\s+سفارشات|سفارش\\s+جدید)\\b.*")) {
            return Message.ConversationType.ORDER_INQUIRY;
        }

        // استعلام حواله
        if (cleanMessage.matches(".*\\b(حواله|وضعیت\\s+بار|پیگیری|مرسوله|وضعیت\\s+حواله|بار\\s+من)\\b.*")) {
            return Message.ConversationType.HISTORY_INQUIRY;
        }

        // استعلام فاکتور و حساب
        if (cleanMessage.matches(".*\\b(فاکتور|حساب|تخفیف|مانده|تراکنش|مالی|بدهی|کارت\\s+بازرگانی|اعتبار)\\b.*")) {
            return Message.ConversationType.ACCOUNT_INQUIRY;
        }

        // استعلام گران‌ترین/ارزان‌ترین - بدون فیلتر
        if (cleanMessage.matches(".*\\b(گران\\s*ترین|ارزان\\s*ترین|پرفروش\\s*ترین|پرطرفدار\\s*ترین|بهترین|برترین|بالاترین\\s*قیمت|پایین\\s*ترین\\s*قیمت)\\b.*") &&
                !cleanMessage.matches(".*\\b(دسته|گروه|برند)\\b.*")) {
            return Message.ConversationType.PRODUCT_RANKING_UNFILTERED;
        }

        // پیش‌فرض
        return Message.ConversationType.GENERAL;
    }
}
