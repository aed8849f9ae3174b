precision mediump float;
varying vec2 textureCoordinate;
varying vec2 blurStep;
uniform sampler2D inputImageTexture;
uniform float mRaduis;
uniform float minRaduis;
uniform float maxRaduis;
uniform float screenHeight;
uniform float centerX;
uniform float centerY;
uniform float isBlur;

// One pass of a 9-tap Gaussian along blurStep. Outside the reveal circle around (centerX, centerY)
// the picture is blurred (isBlur other than 0); inside mRaduis it stays sharp, with a soft edge as
// wide as maxRaduis - minRaduis.
void main()
{
    vec4 sharp = texture2D(inputImageTexture, textureCoordinate);
    if (isBlur == 0.0) {
        gl_FragColor = sharp;
        return;
    }
    vec4 blurred = sharp * 0.2270270270;
    blurred += texture2D(inputImageTexture, textureCoordinate + blurStep * 1.3846153846) * 0.3162162162;
    blurred += texture2D(inputImageTexture, textureCoordinate - blurStep * 1.3846153846) * 0.3162162162;
    blurred += texture2D(inputImageTexture, textureCoordinate + blurStep * 3.2307692308) * 0.0702702703;
    blurred += texture2D(inputImageTexture, textureCoordinate - blurStep * 3.2307692308) * 0.0702702703;
    vec2 pixel = vec2(textureCoordinate.x, textureCoordinate.y) * screenHeight;
    float edge = max(maxRaduis - minRaduis, 1.0);
    float amount = clamp((distance(pixel, vec2(centerX, centerY)) - mRaduis) / edge, 0.0, 1.0);
    gl_FragColor = mix(sharp, blurred, amount);
}
